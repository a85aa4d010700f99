#!/bin/bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path,
# pins the first commit's R.java values in public.xml, and lets aapt make R and the
# resource package that Robolectric reads (with PullToRefresh's res from its apklib); builds
# the stand-in of zbar's native library.
set -e
OUT="$1"; FRAMEWORK="$2"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$OUT/classes" "$OUT/test-classes/com/android/tools" "$OUT/generated-sources/aapt/r"
for aar in "$OUT"/aar/*.aar; do
  [ -e "$aar" ] || continue
  stamp="$OUT/aar/.$(basename "$aar").done"
  [ "$stamp" -nt "$aar" ] && continue
  tmp="$(mktemp -d)"
  (cd "$tmp" && jar xf "$aar" classes.jar && cd "$OUT/classes" && jar xf "$tmp/classes.jar")
  rm -rf "$tmp" "$OUT/classes/META-INF"; touch "$stamp"
done
mkdir -p "$OUT/jni"
[ -f "$OUT/jni/libiconv.so" ] || gcc -shared -fPIC -o "$OUT/jni/libiconv.so" "$ROOT/stubs/sdk/net/sourceforge/zbar/iconv.c"
rm -rf "$OUT/res"; cp -r "$ROOT/src/main/res" "$OUT/res"
java "$ROOT/build/GenPublic.java" "$ROOT/src/main/java/com/brilarix/dpapp/R.java" "$OUT/res" > "$OUT/res/values/public.xml"
ASSETS=(); [ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
PTR="$OUT/apklib/pulltorefresh"
if [ ! "$PTR/.ready" -nt "$PTR.apklib" ]; then
  rm -rf "$PTR"; mkdir -p "$PTR" && (cd "$PTR" && jar xf "$PTR.apklib" src res)
  # The ecapp screens start each first load with setRefreshing(true) and expect it to run the refresh
  # listener as a pull does (their comments say so); 2.1.1 only shows the header, so this adds that call.
  sed -i '/setState(State.MANUAL_REFRESHING, doScroll);/a\
			if (null != mOnRefreshListener) {\
				mOnRefreshListener.onRefresh(this);\
			} else if (null != mOnRefreshListener2 \&\& mCurrentMode == Mode.PULL_FROM_END) {\
				mOnRefreshListener2.onPullUpToRefresh(this);\
			} else if (null != mOnRefreshListener2) {\
				mOnRefreshListener2.onPullDownToRefresh(this);\
			}' "$PTR/src/com/handmark/pulltorefresh/library/PullToRefreshBase.java"
  touch "$PTR/.ready"
fi
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -S "$OUT/res" \
  -S "$PTR/res" --extra-packages com.handmark.pulltorefresh.library "${ASSETS[@]}" -I "$FRAMEWORK" \
  -J "$OUT/generated-sources/aapt/r" -F "$OUT/app.ap_"
CONFIG="$OUT/test-classes/com/android/tools/test_config.properties"
echo "android_resource_apk=$OUT/app.ap_" > "$CONFIG"
if [ -d "$ROOT/src/main/assets" ]; then echo "android_merged_assets=$ROOT/src/main/assets" >> "$CONFIG"; fi
