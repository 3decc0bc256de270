#!/usr/bin/env bash
# Usage: filter-sources.sh SRC_DIR OUT_DIR "EXCLUDES"
# Copies SRC_DIR to OUT_DIR without the files named in EXCLUDES (paths relative to SRC_DIR, separated by
# white space): the pom's list of sources not yet in the build. kotlinc and javac compile OUT_DIR.
set -euo pipefail
src=$1; out=$2; excludes=${3:-}
rm -rf "$out"; mkdir -p "$out"
cp -r "$src"/. "$out"/
for f in $excludes; do rm -f "$out/$f"; done
