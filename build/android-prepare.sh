#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml):
#  1. copies src/main/java into target/build-src, leaving out the files that README.md lists
#     under "Not yet in the build";
#  2. unpacks each AAR's classes into target/classes (test-only AARs into target/test-classes);
#  3. compiles src/main/res with every AAR's res/ through Debian's aapt into R sources and
#     target/resources.ap_, which Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
cd "$base"

rm -rf "$t/build-src"; mkdir -p "$t/build-src"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \)) | sed 's|^\./||' | sort > "$t/all-sources.txt"
sed -n '/<!-- not-built:start -->/,/<!-- not-built:end -->/p' README.md \
  | grep -o 'src/main/java/[^` ]*' | sed 's|^src/main/java/||' | sort -u > "$t/not-built.txt" || true
comm -23 "$t/all-sources.txt" "$t/not-built.txt" | while read -r f; do
  mkdir -p "$t/build-src/$(dirname "$f")"; cp "src/main/java/$f" "$t/build-src/$f"
done

unpack() { # aar-dir classes-dir
  local dir=$1 out=$2
  mkdir -p "$out" "$t/aar"
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    local name; name=$(basename "$aar" .aar)
    local u="$t/aar/$name"
    if [ ! -e "$u/.done" ]; then
      rm -rf "$u"; mkdir -p "$u"
      unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$u" 2>/dev/null || true
      if [ -d "$u/res" ]; then
        find "$u/res" -path '*/values*/*.xml' -exec perl -pi -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g; s#<attr format="[^"]*" (name="android:[^"]*")#<attr $1#g' {} +
        find "$u/res" -path '*/layout*/*.xml' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
      fi
      touch "$u/.done"
    fi
    for jar in "$u/classes.jar" "$u"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$out"
      # Kotlin finds an AAR's top-level functions (core-ktx's View.isVisible) through its module file.
      [ -e "$jar" ] && { unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$out" 2>/dev/null || true; }
    done
    if [ "$out" = "$t/classes" ] && [ -d "$u/res" ] && [ -s "$u/R.txt" ]; then
      echo "$u" >> "$t/aar-res.txt"
    fi
  done
}
: > "$t/aar-res.txt"
unpack "$t/aars/main" "$t/classes"
unpack "$t/aars/test" "$t/test-classes"

pkgs=com.baijiayun.groupclassui:com.baijiayun.liveuibase:com.baijiayun.livebase:com.baijiayun.live.ui:com.baijiayun.liveshow.ui:com.baijiayun.videoplayer.ui:com.baijiayun.videoplayer.core
resargs=()
while read -r u; do
  p=$(grep -o 'package="[^"]*"' "$u/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs="$pkgs:$p"
  resargs+=(-S "$u/res")
done < "$t/aar-res.txt"
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${resargs[@]}" -J "$t/generated-sources/r" \
  --extra-packages "$pkgs" --output-text-symbols "$t" -F "$t/resources.ap_"
