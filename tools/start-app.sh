#!/usr/bin/env bash
# Starts the stub server (stubs/server), then the app under Robolectric as Android does (the manifest's
# application class and launcher activity) and saves what it shows to target/screenshots/start.png.
# The server keeps running afterwards; stop it with stubs/server/stop.sh.
set -euo pipefail
cd "$(dirname "$0")/.."
command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] || { apt-get update && apt-get install -y aapt android-framework-res unzip; }
bash stubs/server/start.sh
mvn -q -B test -Dtest=AppStartTest#startShowsTheHomeTabWithItsContent -Dsurefire.failIfNoSpecifiedTests=false
echo "screenshot: target/screenshots/start.png"
