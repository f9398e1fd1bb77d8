#!/usr/bin/env bash
# Builds the app and runs all tests (Robolectric as the Android host). Needs Debian's aapt and
# android-framework-res (.ci/run installs them).
set -euo pipefail
cd "$(dirname "$0")/.."
# -B: no colours; -ntp: no download progress. Not -q: Surefire's "Tests run:" summary is INFO.
exec mvn -B -ntp test "$@"
