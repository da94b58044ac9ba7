#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project directory.
#  1. Unpacks every AAR listed in target/aars.txt (written by dependency:build-classpath),
#     copies its classes.jar (+ libs/*.jar) into target/classes, and rewrites the few
#     aapt2-only constructs in its res/ that Debian's aapt (v1, Android 10) rejects.
#  2. aapt: R.java of the app + resource apk target/resources.ap_ from src/main/res + all AAR res/
#     (zip assets stored, as AssetManager.openFd needs).
#  3. R.java of each library package: the app's ids for the names in that AAR's R.txt.
#  4. target/test-classes/com/android/tools/test_config.properties for Robolectric.
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n1)
T=target
GEN=$T/generated-sources/aapt
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "android-res.sh needs: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

mkdir -p "$T/aar" "$T/classes" "$GEN" "$T/test-classes/com/android/tools"
# attrs of the framework this aapt compiles against (API 29); newer android: attrs get shimmed
aapt dump resources "$FRAMEWORK" | sed -n 's#.* android:attr/\([A-Za-z0-9_]*\):.*#\1#p' | sort -u > "$T/framework-attrs.txt"

res=(-S src/main/res)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
declare -A rtxt=()
IFS=: read -r -a aars < "$T/aars.txt" || true
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -f "$d/AndroidManifest.xml" ]; then
    rm -rf "$d"; unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
    done
    if [ -d "$d/res" ]; then
      # res for API 30+ may name framework resources that API 29 lacks
      find "$d/res" -maxdepth 1 -type d -regex '.*-v[3-9][0-9]\(-.*\)?' -exec rm -rf {} +
      # aapt2-only syntax: <id name=..>, fraction-valued <dimen>, format= on android: attrs
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
      # aapt v1 rejects forward references to ids declared later in the same file
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      # aapt2 <macro> (material >= 1.9): substitute @macro/NAME by its value, drop the definitions
      grep -rh '<macro name=' "$d/res" | sed -E 's#.*<macro name="([^"]*)">([^<]*)</macro>.*#s|@macro/\1(["<])|\2\\1|g#' > "$d/macros.sed" || true
      if [ -s "$d/macros.sed" ]; then
        echo '/<macro name=/d' >> "$d/macros.sed"
        grep -rlE '@macro/|<macro ' "$d/res" | xargs -r sed -i -E -f "$d/macros.sed"
      fi
      # android: attrs newer than API 29 (e.g. android:lStar): a local attr android_X keeps the
      # styleable index (R.styleable.*_android_X, read by library code) alive; uses are dropped
      for a in $(grep -rhoE '(name="| )android:[A-Za-z0-9_]+[="]' "$d/res" | sed -E 's/.*android:([A-Za-z0-9_]+).*/\1/' |
                 sort -u | grep -vxFf "$T/framework-attrs.txt"); do
        find "$d/res" -name '*.xml' -exec sed -i -E \
          -e "s#<attr name=\"android:$a\" */>#<attr name=\"android_$a\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>#g" \
          -e "s#<item name=\"android:$a\">[^<]*</item>##g" -e "s# android:$a=\"[^\"]*\"##g" {} +
      done
    fi
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then   # libraries with resources need their own R class
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    rtxt[$pkg]="${rtxt[$pkg]:-} $d/R.txt"
  fi
done

# first -S wins: the app's res, then the AARs in Maven's classpath order
aapt package -f -m --auto-add-overlay -0 zip -M src/main/AndroidManifest.xml "${res[@]}" ${assets[@]+"${assets[@]}"} \
  -I "$FRAMEWORK" -J "$GEN" --output-text-symbols "$T" -F "$T/resources.ap_"

for pkg in "${!rtxt[@]}"; do
  out=$GEN/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  # shellcheck disable=SC2086
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; typ[k] = $1; next }
    { k = $2 " " $3 }
    (k in val) && !seen[k]++ { body[$2] = body[$2] "    public static final " typ[k] " " $3 " = " val[k] ";\n" }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
      print "}"
    }' "$T/R.txt" ${rtxt[$pkg]} > "$out"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
