#!/usr/bin/env bash
# Puts the Android libraries (AARs) to use; Maven resolves them but puts none on a class path.
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:build-classpath wrote
# <build dir>/aar-compile.txt and aar-test.txt. It
#  - unpacks each AAR once under <build dir>/aars/<group>/<artifact>/<version>,
#  - copies its classes (classes.jar, libs/*.jar) into classes/, or test-classes/ for test-only AARs,
#  - runs aapt once over src/main/res and every AAR's res: R.java for the app and for every library
#    package (generated-sources/r), and the resource APK that Robolectric loads (resources.ap_),
#  - writes test-classes/com/android/tools/test_config.properties for Robolectric.
# Usage: android-prepare.sh <local maven repository> <build dir>   (from the project root)
set -euo pipefail
pkg=com.raldarel
fw=/usr/share/android-framework-res/framework-res.apk
repo=$(cd "$1" && pwd)
mkdir -p "$2"; out=$(cd "$2" && pwd)
base=$(pwd)

if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
  echo "android-prepare: needs aapt and $fw: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

aars() { tr ':' '\n' < "$1" | sed '/^$/d'; }

# unpacks an AAR once; prints its folder
unpack() {
  local rel dir j rc
  rel=${1#"$repo"/}
  dir=$out/aars/$(dirname "$rel")
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"
    mkdir -p "$dir/classes"
    unzip -q -o "$1" -d "$dir/aar"
    for j in "$dir"/aar/classes.jar "$dir"/aar/libs/*.jar; do
      [ -f "$j" ] || continue
      # unzip exits 1 on an empty jar: that is fine
      rc=0; unzip -q -o "$j" -d "$dir/classes" || rc=$?
      [ $rc -le 1 ] || { echo "android-prepare: unzip $j failed ($rc)" >&2; exit 1; }
    done
    rm -rf "$dir/classes/META-INF"
    # a fixed old time, so javac never takes these classes for new ones
    find "$dir/classes" -type f -exec touch -d 1980-01-01 {} +
    touch "$dir/.done"
  fi
  echo "$dir"
}

mkdir -p "$out/classes" "$out/test-classes"
compile_aars=$(aars "$out/aar-compile.txt")
test_aars=$(comm -13 <(echo "$compile_aars" | sort) <(aars "$out/aar-test.txt" | sort))

res_args=()
[ -d src/main/res ] && res_args+=(-S src/main/res)   # the app's res first: in aapt the first -S wins
extra=()
for aar in $compile_aars; do
  dir=$(unpack "$aar")
  cp -a "$dir/classes/." "$out/classes/"
  [ -d "$dir/aar/res" ] && res_args+=(-S "$dir/aar/res")
  if [ -s "$dir/aar/R.txt" ]; then  # library code reads its own R
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/aar/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$pkg" ] && extra+=("$p")
  fi
done
for aar in $test_aars; do
  dir=$(unpack "$aar")
  cp -a "$dir/classes/." "$out/test-classes/"
done

# The manifest for aapt and Robolectric, with Gradle's ${applicationId} filled in.
src_manifest=src/main/AndroidManifest.xml
if [ ! -f "$src_manifest" ]; then
  echo "android-prepare: $src_manifest is missing" >&2
  exit 1
fi
grep -q '<uses-sdk' "$src_manifest" ||
  echo "android-prepare: WARNING: $src_manifest has no <uses-sdk>; Robolectric will assume targetSdkVersion 24" >&2
manifest=$out/AndroidManifest.xml
sed "s/\${applicationId}/$pkg/g" "$src_manifest" > "$manifest"

asset_args=()
[ -d src/main/assets ] && asset_args+=(-A src/main/assets)

extra_list=$(printf '%s\n' "${extra[@]}" | awk '!seen[$0]++' | paste -sd: -)
echo "android-prepare: aapt extra packages: $extra_list"
rm -rf "$out/aapt-r"
mkdir -p "$out/aapt-r" "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$fw" "${res_args[@]}" "${asset_args[@]}" \
  -J "$out/aapt-r" -F "$out/resources.ap_" --extra-packages "$extra_list"

# Only changed R files are replaced, so an unchanged build is not recompiled.
(cd "$out/aapt-r" && find . -name '*.java') | while read -r f; do
  if ! cmp -s "$out/aapt-r/$f" "$out/generated-sources/r/$f"; then
    mkdir -p "$(dirname "$out/generated-sources/r/$f")"
    cp "$out/aapt-r/$f" "$out/generated-sources/r/$f"
  fi
done

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
