#!/usr/bin/env bash
# Starts the app in its host (Robolectric) against the stand-in server and prints the screen SplashScreen leads to.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B process-test-classes dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/aar/classes.jar" \
    -Drobolectric.usePreinstrumentedJars=false com.sun.recharge.start.Start
