#!/usr/bin/env bash
# Android resource step for a plain Maven build (run by exec-maven-plugin in generate-sources).
#  1. unzips the AARs that maven-dependency-plugin copied to target/aars/{main,test}/*.aar
#     and puts their classes on the class path:
#       main: classes.jar (+ libs/*.jar) -> target/classes
#       test: classes.jar (+ libs/*.jar) -> target/test-classes
#  2. runs Debian's aapt over src/main/res + every AAR's res/ (app first = highest priority):
#       R.java for the app package and for every AAR package that has resources (--extra-packages)
#       -> target/generated-sources/r, and the binary resources apk -> target/resources.ap_
#  3. writes com/android/tools/test_config.properties (Robolectric's build-system API)
# usage: android-res.sh <basedir> <build dir> <app package> [extra R packages, colon-separated]
set -euo pipefail
BASEDIR=$1 BUILD=$2 PKG=$3 MORE=${4:-}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "android-res.sh: aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "android-res.sh: unzip missing: apt-get install -y unzip" >&2; exit 1; }

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
GEN=$BUILD/generated-sources/r
rm -rf "$GEN"
mkdir -p "$GEN" "$BUILD/classes" "$BUILD/test-classes/com/android/tools"

explode() { # <aar file> -> prints the folder it was unzipped into
  local out=$BUILD/aars/exploded/$(basename "$1" .aar)
  if [ ! -d "$out" ] || [ "$1" -nt "$out" ]; then
    rm -rf "$out"; mkdir -p "$out"; unzip -qo "$1" -d "$out"
  fi
  echo "$out"
}

unpack_classes() { # <aar dir> <dest>
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  return 0
}

res_args=()
[ -d "$BASEDIR/src/main/res" ] && res_args+=(-S "$BASEDIR/src/main/res")
extra=()
for a in "$BUILD"/aars/main/*.aar; do
  [ -f "$a" ] || continue
  d=$(explode "$a")
  unpack_classes "$d" "$BUILD/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # an AAR whose R.txt is non-empty has classes that read <its package>.R at run time
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && extra+=("$p")
  fi
done
for a in "$BUILD"/aars/test/*.aar; do
  [ -f "$a" ] || continue
  unpack_classes "$(explode "$a")" "$BUILD/test-classes"
done

extra+=(${MORE//:/ })

assets=()
[ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")
extra_arg=()
extra_list=$(printf '%s\n' "${extra[@]}" | sed '/^$/d' | sort -u | paste -sd: -)
[ -n "$extra_list" ] && extra_arg=(--extra-packages "$extra_list")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  "${res_args[@]}" "${assets[@]}" \
  -J "$GEN" "${extra_arg[@]}" \
  -F "$BUILD/resources.ap_"

cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$BUILD/resources.ap_
android_custom_package=$PKG
PROPS
echo "android-res.sh: R for $PKG + ${extra_list//:/ }; $((${#res_args[@]} / 2)) res dirs"
