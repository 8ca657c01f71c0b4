#!/usr/bin/env bash
# Unpacks the AndroidX AARs (classes onto the class path, res/ for aapt) and runs Debian's aapt,
# which writes the R classes and the resource apk that Robolectric loads. Run by Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar-res $t/classes $t/test-classes $t/generated-sources/aapt $t/aapt
unpack() { # aar, folder for its classes
  local name dir
  name=$(basename "$1" .aar); dir=$t/aar-res/$name
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir"; unzip -q -o "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'; done
    touch "$dir/.done"
  fi
}
res=() packages=()
for aar in $t/aars/main/*.aar; do
  unpack "$aar" $t/classes
  dir=$t/aar-res/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in $t/aars/test/*.aar; do
  [ -e "$t/aars/main/$(basename "$aar")" ] || unpack "$aar" $t/test-classes
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -J $t/generated-sources/aapt -F $t/aapt/resources.ap_
