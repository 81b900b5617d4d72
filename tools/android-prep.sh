#!/usr/bin/env bash
# Prepares Android library (AAR) dependencies and app resources for a plain Maven build.
# Called by exec-maven-plugin in the generate-sources phase (see pom.xml); can also be run by hand
# after `mvn dependency:build-classpath` wrote the two AAR lists.
#
#   android-prep.sh BASEDIR BUILDDIR APP_PACKAGE ANDROID_JAR
#
# Inputs (written by maven-dependency-plugin build-classpath):
#   BUILDDIR/aar/main-aars.txt   ':'-separated .aar paths of compile+runtime scope
#   BUILDDIR/aar/all-aars.txt    ':'-separated .aar paths of test scope (superset)
# Outputs:
#   BUILDDIR/aar/<name>/              each AAR unzipped
#   BUILDDIR/classes/                 classes.jar (+ libs/*.jar) of main AARs, unpacked
#   BUILDDIR/test-classes/            classes of test-only AARs (androidx.test:monitor, ...)
#   BUILDDIR/generated-sources/r/     R.java for APP_PACKAGE and every AAR package with resources
#   BUILDDIR/resources.ap_            compiled manifest + resources.arsc + res/ (for Robolectric)
#   BUILDDIR/test-classes/com/android/tools/test_config.properties
set -euo pipefail
shopt -s inherit_errexit   # also stop on errors inside $(unpack_aar ...)
BASEDIR=$(cd "$1" && pwd); T=$2; APP_PACKAGE=$3; ANDROID_JAR=$4
mkdir -p "$T"; T=$(cd "$T" && pwd)
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$ANDROID_JAR" ] || { echo "android jar for aapt -I not found: $ANDROID_JAR" >&2; exit 1; }

split() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN < <(split "$T/aar/main-aars.txt")
mapfile -t ALL  < <(split "$T/aar/all-aars.txt")

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
unpack_aar() {   # $1 = .aar path, $2 = where its classes go; prints the unzip dir
  local aar=$1 dest=$2 name dir
  name=$(basename "$aar" .aar); dir="$T/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    # aapt v1 does not know aapt2's <id name="x"/> shorthand: rewrite it to <item type="id" .../>
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id ([^>]*)/>#<item type="id" \1/>#g; s#<id ([^>]*)>[[:space:]]*</id>#<item type="id" \1/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$dest" -x 'META-INF/*' 2> >(grep -v 'excluded filename not matched' >&2)
  done
  echo "$dir"
}

RES_ARGS=(); PKGS=()
for aar in "${MAIN[@]}"; do
  dir=$(unpack_aar "$aar" "$T/classes")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && [[ " ${PKGS[*]} " != *" $pkg "* ]]; then PKGS+=("$pkg"); fi
  fi
done
for aar in "${ALL[@]}"; do
  case " ${MAIN[*]} " in *" $aar "*) continue;; esac
  unpack_aar "$aar" "$T/test-classes" >/dev/null
done

APP_RES=(); [ -d "$BASEDIR/src/main/res" ] && APP_RES=(-S "$BASEDIR/src/main/res")
ASSETS=();  [ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")
EXTRA=(); [ ${#PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${APP_RES[@]}" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$ANDROID_JAR" \
  --custom-package "$APP_PACKAGE" "${EXTRA[@]}" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "android-prep: ${#MAIN[@]} main AARs, $((${#ALL[@]}-${#MAIN[@]})) test-only AARs, R packages: $APP_PACKAGE ${PKGS[*]}"
