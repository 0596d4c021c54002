#!/usr/bin/env bash
# Called by the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the main and test class paths, and lets Debian's aapt write R.java for the
# app and every library, and the resource package that Robolectric reads.
# Usage: aapt.sh <target dir> <framework-res.apk>
set -e
target=$1
res=()
packages=()
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for aar in "$target"/aars/main/*.aar "$target"/aars/test/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  case $aar in
    */main/*) classes=$target/classes ;;
    *) classes=$target/test-classes ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  case $aar in */test/*) continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$2" -S src/main/res "${res[@]}" -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
