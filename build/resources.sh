#!/bin/bash
# Runs Debian's aapt over the app's resources and each AAR's: writes R.java for the app package,
# for every other R package the sources import and for each AAR's package, the resource APK that
# Robolectric reads, and the test_config.properties that names it.
set -e
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
staged="$target/src"
# each AAR: its res/ and manifest under target/aar/NAME/, its classes in target/classes
for file in "$target"/aar/*.aar; do
  dir="${file%.aar}"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$file" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
  fi
done
packages="$(tr -s ' \n' ':' < "$base/build/r-packages.txt" | sed 's/:$//')"
# aapt adds no new attrs from an overlay: all resource sets go into one folder, values files by set
rm -rf "$target/res"; mkdir -p "$target/res"
merge() {
  for d in "$1"/*/; do
    [ -d "$d" ] || continue; d="${d%/}"; t="$target/res/$(basename "$d")"; mkdir -p "$t"
    case "$(basename "$d")" in
      values*) for f in "$d"/*.xml; do cp "$f" "$t/$2_$(basename "$f")"; done ;;
      *) cp "$d"/* "$t/" 2>/dev/null || true ;;
    esac
  done
}
for aar in "$target"/aar/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && packages="$packages:$pkg"
  [ -d "$aar/res" ] && merge "$aar/res" "$(basename "$aar")"
done
# a string that the app defines as well is the app's, as in Gradle's merge: the AARs' copies go
own="$(grep -ho '<string name="[^"]*"' "$base"/src/main/res/values/*.xml | sort -u)"
for f in "$target"/res/values*/*.xml; do grep -vF "$own" "$f" > "$f.own" || true; mv "$f.own" "$f"; done
merge "$base/src/main/res" app
mkdir -p "$staged" "$target/classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$target/res" $([ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets") \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -J "$staged" -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.dradenix.mjweather
PROPS
