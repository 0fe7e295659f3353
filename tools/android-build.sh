#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied every AAR to target/aar/*.aar (compile+runtime) and target/aar-test/*.aar (test).
#  1. unpacks the AARs; their classes.jar (and libs/*.jar) go into target/classes
#     (test-only ones into target/test-classes), so kotlinc, javac and surefire all see them
#  2. builds target/android-stub.apk: the public framework resources of the android-all jar
#     (API 35) that Debian's framework-res.apk (API 29) lacks, e.g. android:attr/lStar
#  3. aapt2-compiles the app's and the AARs' res/, links them into target/app.ap_ and writes
#     R.java for the app package and every AAR package (--extra-packages)
#     If src/main/java/<app package>/R.java exists (hand-written, fixed ids), its ids are pinned
#     with aapt2 --stable-ids and only the AAR packages' R.java are generated.
#  4. writes com/android/tools/test_config.properties, read by Robolectric (binary resources)
# usage: android-build.sh <basedir> <android-all.jar>
set -euo pipefail
BASE=$(cd "${1:?basedir}" && pwd)
ANDROID_ALL=${2:?path of org.robolectric:android-all jar}
OUT="$BASE/target"
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT2=${AAPT2:-aapt2}
MANIFEST="$BASE/src/main/AndroidManifest.xml"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

command -v "$AAPT2" >/dev/null || { echo "aapt2 not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$OUT/classes" "$OUT/test-classes/com/android/tools" "$OUT/res-flat"

unpack() { # x.aar -> x/ beside it, when the .aar is newer
  local d=${1%.aar}
  if [ ! -d "$d" ] || [ "$1" -nt "$d" ]; then
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$1") && touch "$d"
  fi
}
explode() { # classes of an unpacked AAR $1 into the class folder $2 (once: marker in $2/META-INF/aar)
  local j m="$2/META-INF/aar/$(basename "$1")"
  [ -f "$m" ] && [ "$m" -nt "$1" ] && return 0
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$j")
  done
  mkdir -p "${m%/*}" && touch "$m"
}

# 1. AARs
pkgs=(); overlays=()
for a in "$OUT"/aar/*.aar; do
  unpack "$a"; d=${a%.aar}
  explode "$d" "$OUT/classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    flat="$OUT/res-flat/$(basename "$d").zip"
    [ "$flat" -nt "$d" ] || "$AAPT2" compile --dir "$d/res" -o "$flat"
    overlays+=(-R "$flat")
  fi
done
for a in "$OUT"/aar-test/*.aar; do
  [ -f "$a" ] || continue
  [ -f "$OUT/aar/$(basename "$a")" ] && continue     # already on the main class path
  unpack "$a"; explode "${a%.aar}" "$OUT/test-classes"
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"

# 2. stub for framework resources newer than framework-res.apk
STUB="$OUT/android-stub"
if [ ! -f "$STUB/stub.apk" ] || [ "$ANDROID_ALL" -nt "$STUB/stub.apk" ]; then
  rm -rf "$STUB" && mkdir -p "$STUB/res/values"
  "$AAPT2" dump resources "$FW" | awk '/^ *resource 0x01/ {print $3}' | sort -u > "$STUB/have.txt"
  classes=$(jar tf "$ANDROID_ALL" | grep '^android/R\$[a-z]*\.class$' | grep -v styleable | sed 's/\.class$//; s#/#.#g')
  # shellcheck disable=SC2086
  javap -cp "$ANDROID_ALL" -constants $classes | awk '
    /^public .*class android\.R\$/ { t=$0; sub(/.*android\.R\$/,"",t); sub(/ .*/,"",t); next }
    /static final int .* = [0-9]+;/ { n=$5; v=$7; sub(/;/,"",v); if (t=="style") gsub(/_/,".",n); print t "/" n, v }' \
  | awk 'NR==FNR { have[$1]=1; next } !($1 in have)' "$STUB/have.txt" - \
  | awk 'BEGIN { print "<resources>" }
    { split($1,a,"/"); t=a[1]; n=a[2]; id=sprintf("0x%08x",$2)
      if (t=="attr") print "  <attr name=\"" n "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"
      else if (t=="color" || t=="drawable") print "  <" t " name=\"" n "\">#00000000</" t ">"
      else if (t=="dimen") print "  <dimen name=\"" n "\">0dp</dimen>"
      else if (t=="bool") print "  <bool name=\"" n "\">false</bool>"
      else if (t=="integer") print "  <integer name=\"" n "\">0</integer>"
      else if (t=="string") print "  <string name=\"" n "\">" n "</string>"
      else if (t=="id") print "  <item type=\"id\" name=\"" n "\"/>"
      else if (t=="style") print "  <style name=\"" n "\"/>"
      else if (t=="array") print "  <array name=\"" n "\"/>"
      else next
      print "  <public type=\"" t "\" name=\"" n "\" id=\"" id "\"/>" }
    END { print "</resources>" }' > "$STUB/res/values/values.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$STUB/AndroidManifest.xml"
  "$AAPT2" compile --dir "$STUB/res" -o "$STUB/res.zip"
  "$AAPT2" link -x -o "$STUB/stub.apk" --manifest "$STUB/AndroidManifest.xml" "$STUB/res.zip"
fi

# 3. resources
"$AAPT2" compile --dir "$BASE/src/main/res" -o "$OUT/res-flat/app.zip"
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
link() { # extra aapt2 link arguments
  "$AAPT2" link -I "$FW" -I "$STUB/stub.apk" --manifest "$MANIFEST" -o "$OUT/app.ap_" \
    --custom-package "$APP_PKG" --extra-packages "$extra" \
    --auto-add-overlay "${overlays[@]}" -R "$OUT/res-flat/app.zip" "${assets[@]}" "$@"
}
HAND_R="$BASE/src/main/java/${APP_PKG//.//}/R.java"
stable=()
if [ -f "$HAND_R" ]; then
  # The app keeps a hand-written R.java: pin its ids with --stable-ids. Pass 1 learns the
  # real resource names (R.style.Theme_App is style/Theme.App), pass 2 links with the pins.
  link --emit-ids "$OUT/ids-auto.txt"
  awk '/class[ \t]+[A-Za-z_]+[ \t]*\{/ { t=$0; sub(/.*class[ \t]+/,"",t); sub(/[ \t]*\{.*/,"",t) }
       t!="styleable" && /int[ \t]+[A-Za-z0-9_]+[ \t]*=[ \t]*[0-9]/ {
         l=$0; sub(/.*int[ \t]+/,"",l); n=l; sub(/[ \t]*=.*/,"",n); v=l; sub(/^[^=]*=[ \t]*/,"",v); sub(/[^0-9a-fA-Fx].*/,"",v)
         if (v !~ /^0x/) v=sprintf("0x%08x", v)     # this R.java writes its ids in decimal
         print t "/" n, tolower(v) }' "$HAND_R" > "$OUT/ids-hand.txt"
  awk -v pkg="$APP_PKG" 'NR==FNR { split($1,a,":"); tn=a[2]; split(tn,b,"/"); j=b[2]; gsub(/[.:-]/,"_",j); real[b[1] "/" j]=tn; next }
       ($1 in real) { print pkg ":" real[$1] " = " $2; next } { print "android-build: R.java names " $1 ", which res/ lacks" > "/dev/stderr" }' \
       "$OUT/ids-auto.txt" "$OUT/ids-hand.txt" > "$OUT/stable-ids.txt"
  stable=(--stable-ids "$OUT/stable-ids.txt")
fi
rm -rf "$OUT/generated-sources/r" && mkdir -p "$OUT/generated-sources/r"
link --java "$OUT/generated-sources/r" --emit-ids "$OUT/ids.txt" "${stable[@]}"
if [ -f "$HAND_R" ]; then
  rm -f "$OUT/generated-sources/r/${APP_PKG//.//}/R.java"     # the hand-written one is compiled instead
  bad=$(awk 'NR==FNR { got[$1]=$3; next } got[$1]!=$3 { print $1 " wants " $3 " got " got[$1] }' "$OUT/ids.txt" "$OUT/stable-ids.txt")
  [ -z "$bad" ] || { echo "android-build: aapt2 did not keep the ids of $HAND_R:"$'\n'"$bad" >&2; exit 1; }
fi

# 4. the JNI stand-in of the maker's native library (stubs/jni), built for this machine
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$OUT/native"
for c in "$BASE"/stubs/jni/*.c; do
  so="$OUT/native/lib$(basename "${c%.c}").so"
  [ "$so" -nt "$c" ] || gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" -o "$so" "$c"
done

# 5. Robolectric's build-system properties
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/app.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-build: ${#pkgs[@]} AAR packages, $(( ${#overlays[@]} / 2 )) with res/ -> $OUT/app.ap_"
