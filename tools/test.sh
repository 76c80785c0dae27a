#!/usr/bin/env bash
# Installs what a fresh Debian machine lacks for the build (aapt, the API 29 framework-res.apk, unzip, Maven),
# then builds and runs the tests; extra arguments go to Maven (the start passes -Dtest=StartApp ...).
set -euo pipefail
cd "$(dirname "$0")/.."

need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
command -v mvn >/dev/null || need+=(maven)
if [ ${#need[@]} -gt 0 ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q --no-install-recommends "${need[@]}"
fi

mvn -B -ntp test "$@"
