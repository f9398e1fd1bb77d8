#!/usr/bin/env bash
# Builds the app and starts it under Robolectric (the start host com.dortedex.acc.AppStart in
# src/test, left out of the test run by Surefire's name patterns) with the stand-in cameras and
# cloud on loopback. It writes the launcher activity's screen to target/screens/start.png and the
# screen's texts to target/screens/start.txt. Extra arguments go to Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
exec mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
