#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:  bash src/build/aapt.sh <basedir> <target>
# Needs Debian packages: aapt (provides /usr/bin/aapt2) and android-framework-res.
set -euo pipefail
export LC_ALL=C
BASE=$1
TARGET=$2
AAPT2=${AAPT2:-aapt2}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
AARS=$TARGET/aars
OUT=$TARGET/aapt
GEN=$TARGET/generated-sources/aapt
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes

command -v "$AAPT2" >/dev/null || { echo "aapt2 not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$OUT" "$GEN" "$AARS"
mkdir -p "$OUT/flat" "$GEN" "$CLASSES" "$TEST_CLASSES/com/android/tools" "$AARS"

# 0. unzip target/aar-files/*.aar (copied there by maven-dependency-plugin) to target/aars/<name>/
for a in "$TARGET"/aar-files/*.aar; do
  n=$(basename "$a" .aar)
  mkdir -p "$AARS/$n" && (cd "$AARS/$n" && jar xf "$a")
done

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

# 1. library classes: every aar's classes.jar (+ libs/*.jar) is unpacked into target/classes,
#    which is on javac's and surefire's classpath.
overlays=()
extra=()
for d in "$AARS"/*/; do
  d=${d%/}
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$CLASSES" && jar xf "$j")
  done
  if [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && extra+=("$pkg")
  fi
  # 2. compile each library's res/ to a flat-file zip
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    name=$(basename "$d")
    "$AAPT2" compile --dir "$d/res" -o "$OUT/flat/$name.zip"
    overlays+=(-R "$OUT/flat/$name.zip")
  fi
done
rm -rf "$CLASSES/META-INF/MANIFEST.MF"

# 3. compile the app's own res/ (contains values/public.xml that pins the ids)
"$AAPT2" compile --dir "$APP_RES" -o "$OUT/flat/app.zip"

# 4. link: libraries as overlays first, the app last (last overlay wins); --auto-add-overlay
#    lets overlays add new resources.  R.java is generated for the app package and for every
#    library package (--extra-packages), with non-final ids like a library R.
assets=()
[ -d "$APP_ASSETS" ] && assets=(-A "$APP_ASSETS")
extra_csv=$(IFS=:; echo "${extra[*]}")
"$AAPT2" link -o "$OUT/app.apk" -I "$FRAMEWORK" --manifest "$MANIFEST" \
  --auto-add-overlay --non-final-ids --no-version-vectors \
  --java "$GEN" --extra-packages "$extra_csv" \
  --emit-ids "$OUT/ids.txt" \
  "${assets[@]}" "${overlays[@]}" -R "$OUT/flat/app.zip"

# 5. the app package's R comes from the hand-written src/main/java/<pkg>/R.java:
#    check that every id in it matches what aapt2 assigned, then drop aapt2's copy.
APP_R_GEN=$GEN/${APP_PKG//.//}/R.java
APP_R_SRC=$BASE/src/main/java/${APP_PKG//.//}/R.java
r_ids() { tr -d ' \t' < "$1" | awk '
  match($0,/class[A-Za-z0-9_]+\{/) { t=substr($0,RSTART+5,RLENGTH-6) }
  /int[A-Za-z0-9_]+=0x[0-9a-fA-F]+;/ { sub(/^(public)?(static)?(final)?int/,""); sub(/;.*/,""); split($0,a,"="); print t "/" a[1] "=" tolower(a[2]) }' | sort -t= -k1,1; }
if [ -f "$APP_R_SRC" ]; then
  # only resources that res/ defines are compared: R.java also names resources the app does not ship
  mismatch=$(join -t= <(r_ids "$APP_R_SRC") <(r_ids "$APP_R_GEN") | awk -F= '$2 != $3')
  if [ -n "$mismatch" ]; then
    echo "ERROR: ids in $APP_R_SRC not reproduced by aapt2 (check res/values/public.xml): name=hand-written=aapt2" >&2
    echo "$mismatch" >&2
    exit 1
  fi
  rm -f "$APP_R_GEN"
fi

# 6. tell Robolectric (binary resources mode) to use this apk + manifest
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/app.apk
android_custom_package=$APP_PKG
PROPS
echo "aapt.sh: linked $OUT/app.apk with ${#extra[@]} library packages, $(( ${#overlays[@]} / 2 )) library res overlays"
