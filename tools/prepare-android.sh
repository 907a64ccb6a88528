#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies, makes R and the
# resource APK with Debian's aapt, and compiles R into target/classes before Kotlin and javac run.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res_args=(-S src/main/res)
packages=()
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not accept <id name="x"/> in library values files
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# AARs that only the tests use (androidx.test): their classes go to target/test-classes
mkdir -p "$T/test-classes"
for aar in "$T"/aar-test-files/*.aar; do
  [ -f "$aar" ] && [ ! -f "$T/aar-files/$(basename "$aar")" ] || continue
  unzip -p "$aar" classes.jar > "$T/aar/test-classes.jar" && unzip -q -o "$T/aar/test-classes.jar" -d "$T/test-classes"
done
asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
find "$T/generated-sources/r" -name R.java > "$T/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$T/classes" @"$T/r-sources.txt"
