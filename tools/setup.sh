#!/usr/bin/env bash
# Installs what the build needs from Debian when it is missing: aapt (with aapt2),
# android-framework-res (framework-res.apk) and unzip.
set -euo pipefail
if [ ! -x /usr/lib/android-sdk/build-tools/debian/aapt2 ] \
  || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip
fi
