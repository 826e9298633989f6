#!/usr/bin/env bash
# Starts the program under Robolectric with the stand-in server: steps from the file given, else from standard input.
set -euo pipefail
cd "$(dirname "$0")"
steps=${1:-}
if [ -z "$steps" ]; then
  steps=$(mktemp)
  cat > "$steps"
fi
mvn -B -ntp -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="$(realpath "$steps")" -DtrimStackTrace=false
