#!/usr/bin/env bash
# Starts the app as a phone's launcher would, under Robolectric, on the media files of the folder given:
#   bash start.sh <media folder> [screenshot.png]
set -euo pipefail
[ $# -ge 1 ] || { echo "usage: bash start.sh <media folder> [screenshot.png]" >&2; exit 2; }
media=$(cd "$1" && pwd)
shot=$(realpath -m "${2:-$(dirname "$0")/target/screenshot.png}")
cd "$(dirname "$0")"
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmedia.dir="$media" -Dscreenshot="$shot"
