/*
 * Builds the class-loader setup for each test method from Robolectric's default and widens only
 * which classes the sandbox acquires.
 */
package com.sun.recharge;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads classes named com.sun.* into its sandbox; the app's package is one of them,
 * so this runner lets com.sun.recharge in.
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The builder copies every setting of the default configuration, so the subclass below is
        // constructed with the same lists.
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                // Any class under com.sun.recharge. is acquired; every other name keeps the
                // default decision.
                return name.startsWith("com.sun.recharge.") || super.shouldAcquire(name);
            }
        };
    }
}
