#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the classes of every AAR (and the jars inside it)
# on the class path, then runs Debian's aapt over the app's resources and the AARs' resources,
# making the R classes and the resources .ap_ that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
A=$T/aar
rm -rf "$A" "$T/generated-sources/aapt"
mkdir -p "$A" "$T/classes" "$T/test-classes" "$T/android" "$T/generated-sources/aapt"

RES=()
PKGS=(com.evvinix.common.lib com.evvinix.scamera)

unpack() { # $1 = AAR file, $2 = classes dir
  local aar=$1 dest=$2 dir
  dir=$A/$(basename "$aar" .aar)
  [ -d "$dir" ] && return 0
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' \
      'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*/module-info.class'
  done
  local pkg
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES+=(-S "$dir/res")
    PKGS+=("$pkg")
  elif [ -s "$dir/R.txt" ]; then
    PKGS+=("$pkg")
  fi
}

for aar in $(tr ':' ' ' < "$T/aar-main.txt"); do unpack "$aar" "$T/classes"; done
for aar in $(tr ':' ' ' < "$T/aar-test.txt"); do unpack "$aar" "$T/test-classes"; done

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  -J "$T/generated-sources/aapt" -F "$T/android/resources.ap_" --extra-packages "$EXTRA"
cp src/main/AndroidManifest.xml "$T/android/AndroidManifest.xml"
