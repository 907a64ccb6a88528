#!/usr/bin/env bash
# Builds the app and runs its tests: installs Debian's aapt and framework resources where they are
# missing, starts the stub server for the app's hosts (stubs/server), runs `mvn -B test`, stops the server.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip
fi
trap 'bash stubs/server/stop.sh' EXIT
bash stubs/server/start.sh
mvn -B test "$@"
