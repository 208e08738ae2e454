#!/usr/bin/env bash
# Unpacks the AAR dependencies and runs aapt over the app's and the AARs' resources:
# writes the R classes (target/generated-sources/r) and the resource package Robolectric loads.
set -u
base=$1
target=$2
aars=$target/aars
work=$target/aar-unpacked
classes=$target/classes
aarClasses=$target/aar-classes
rDir=$target/generated-sources/r
mkdir -p "$work" "$classes" "$aarClasses" "$rDir"

resArgs=(-S "$base/src/main/res")
packages=(com.galtatra.lehuijiayou.module.base com.galtatra.lehuijiayou.module.user
  com.galtatra.lehuijiayou.module.home com.galtatra.lehuijiayou.module.me
  com.galtatra.lehuijiayou.module.station cn.jx.android.lib.base)
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      for values in "$dir"/res/values*/*.xml; do
        [ -f "$values" ] && sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$values"
      done
    fi
  fi
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$classes" -x "META-INF/*" 2>/dev/null
    unzip -qo "$dir/classes.jar" -d "$aarClasses" -x "META-INF/*" 2>/dev/null
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resArgs+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
exec aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${resArgs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rDir" --extra-packages "$extra" \
  -F "$target/resources.ap_"
