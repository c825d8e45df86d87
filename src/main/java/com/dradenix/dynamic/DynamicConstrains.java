/*
 * Static lookup tables keyed by resource type and CPU architecture. For each pair they give the
 * expected Adler-32 checksum of the installed payload, the archive's download URL and the
 * on-device install path. DynamicDownloader fetches from the URL and reads the archive's MD5 from
 * the URL's md5 query parameter. It installs to the local path only when the unpacked checksum
 * matches. DynamicLoadManager reuses the path and checksum to decide whether a type is already
 * ready, so a payload's URL, md5 parameter and checksum must be changed together.
 */
package com.dradenix.dynamic;

import android.content.Context;

import java.io.File;

/**
 * 动态加载文件对应的常量
 */
final class DynamicConstrains {
    /**
     * Returns the Adler-32 value that the installed file, or the listed files of an installed
     * directory, must produce. 0 and -1 both mean no payload exists for that pair, and callers
     * reject both, so such a type can never become ready. Example: XLOG on x86 falls to the else
     * branch and returns -1, so checksumMatches returns false.
     */
    static long getExpectedAdler32(DynamicLoadType type, CPUArch cpuArch) {
        long adler32;
        switch (type) {
            case STL:
                if (cpuArch == CPUArch.ARM64) {
                    adler32 = 677174467L;
                } else if ((cpuArch == CPUArch.ARMv7) || (cpuArch == CPUArch.ARM)) {
                    adler32 = 349080117L;
                } else {
                    adler32 = 0L;
                }
                break;
            case MAPBOX:
                if (cpuArch == CPUArch.ARM64) {
                    adler32 = 863384363L;
                } else if (cpuArch == CPUArch.ARMv7) {
                    adler32 = 1709764933L;
                } else if (cpuArch == CPUArch.ARM) {
                    adler32 = 261180960L;
                } else {
                    adler32 = 0L;
                }
                break;
            case CITY_DB:
                // CITY_DB and ALERT_ICON ignore the architecture, which makes them the only types
                // with a usable checksum on x86.
                adler32 = 2844879069L;
                break;
            case FFMPEG:
                if (cpuArch == CPUArch.ARM64) {
                    adler32 = 660118275L;
                } else if (cpuArch == CPUArch.ARMv7) {
                    adler32 = 2850449258L;
                } else if (cpuArch == CPUArch.ARM) {
                    adler32 = 1350438891L;
                } else {
                    // -1 here, like 0 for STL and MAPBOX, marks the absence of an x86 payload.
                    adler32 = -1L;
                }
                break;
            case IJKPLAYER:
                if (cpuArch == CPUArch.ARM64) {
                    adler32 = 3557175902L;
                } else if (cpuArch == CPUArch.ARMv7) {
                    adler32 = 2742123690L;
                } else if (cpuArch == CPUArch.ARM) {
                    adler32 = 1908065946L;
                } else {
                    adler32 = -1L;
                }
                break;
            case IJKSDL:
                if (cpuArch == CPUArch.ARM64) {
                    adler32 = 3884325201L;
                } else if (cpuArch == CPUArch.ARMv7) {
                    adler32 = 3775784788L;
                } else if (cpuArch == CPUArch.ARM) {
                    adler32 = 3185572343L;
                } else {
                    adler32 = -1L;
                }
                break;
            case XLOG:
                if (cpuArch == CPUArch.ARM64) {
                    adler32 = 3408993055L;
                } else if ((cpuArch == CPUArch.ARMv7) || (cpuArch == CPUArch.ARM)) {
                    adler32 = 1910541481L;
                } else {
                    adler32 = -1L;
                }
                break;

            case ALERT_ICON:
                adler32 = 3901398845L;
                break;
            default:
                adler32 = -1L;
        }
        return adler32;
    }

    /**
     * Returns the archive URL for the pair, or the sentinel "UNKNOWN" when none exists; the
     * downloader exits on that sentinel. Each query must be a single md5 pair with a 32-character
     * value, otherwise the downloader extracts an empty MD5 and never unpacks the archive.
     */
    static String getDownloadUrl(DynamicLoadType type, CPUArch cpuArch) {
        String url = "UNKNOWN";
        switch (type) {
            case STL:
                if (cpuArch == CPUArch.ARM64) {
                    url = "http://assets.example/2018/06/07/libstlport_shared_v0.2_64.zip?md5=409ed99d598cd59d7c5bf8b588bbfc2a";
                } else if ((cpuArch == CPUArch.ARMv7) || (cpuArch == CPUArch.ARM)) {
                    // ARMv7 and ARM share one STL archive, matching the shared checksum above.
                    url ="http://files.example/download/libstlport_shared_v0.1.zip?md5=a1479931fe150f53dc98233c59e2bf2c";
                }
                break;
            case MAPBOX:
                if (cpuArch == CPUArch.ARM64) {
                    url = "http://assets.example/2018/06/07/libmapbox-gl-64-v6.1.3.zip?md5=1e2147a0fa90fa763afcf6e57e96bbdc";
                } else if (cpuArch == CPUArch.ARMv7) {
                    url = "http://assets.example/2018/05/24/libmapbox-gl-v7-v6.1.3.zip?md5=c3b5bea0f264d361792f5e6fd5931a39";
                } else if (cpuArch == CPUArch.ARM) {
                    url = "http://assets.example/2018/05/24/libmapbox-gl-v6.1.3.zip?md5=ac5b085320d1aad79def290ed2ccff45";
                }
                break;
            case CITY_DB:
                url = "http://files.example/download/citydb_v0.7.zip?md5=ac0d3708b2c1cfcaf67b2373ba02bb48";
                break;
            case FFMPEG:
                if (cpuArch == CPUArch.ARM64) {
                    url = "http://assets.example/2018/09/03/libijkffmpeg_v0.3_64.zip?md5=523f33b758a4d39d7fe0f91d75ab0f80";
                } else if (cpuArch == CPUArch.ARMv7) {
                    url = "http://assets.example/2018/09/03/libijkffmpeg_v0.3_armv7.zip?md5=d760fe249bbbbfeb7038475646923352";
                } else if (cpuArch == CPUArch.ARM) {
                    url = "http://assets.example/2018/09/03/libijkffmpeg_v0.3_armv5.zip?md5=f6e48e185cb1938e61cf9d6fe0bff148";
                }
                break;
            case IJKPLAYER:
                if (cpuArch == CPUArch.ARM64) {
                    url = "http://assets.example/2018/09/03/libijkplayer_v0.3_64.zip?md5=9286be1181e73dafb68a2c9cd2a0b5b9";
                } else if (cpuArch == CPUArch.ARMv7) {
                    url = "http://assets.example/2018/09/03/libijkplayer_v0.3_armv7.zip?md5=ceb81bd3e28af64319d2ba58a1d90334";
                } else if (cpuArch == CPUArch.ARM) {
                    url = "http://assets.example/2018/09/03/libijkplayer_v0.3_armv5.zip?md5=a5f8f91388d7692cedf6a096a70229ad";
                }
                break;
            case IJKSDL:
                if (cpuArch == CPUArch.ARM64) {
                    url = "http://assets.example/2018/09/03/libijksdl_v0.3_64.zip?md5=e556bf885cee9f3ab2a5d63103dcba9a";
                } else if (cpuArch == CPUArch.ARMv7) {
                    url = "http://assets.example/2018/09/03/libijksdl_v0.3_armv7.zip?md5=8b51867e6f30b125e0d33b9ccf2f8d5c";
                } else if (cpuArch == CPUArch.ARM) {
                    url = "http://assets.example/2018/09/03/libijksdl_v0.3_armv5.zip?md5=2fa7f0ca45d5ff8fe48d5837ce0db10d";
                }
                break;
            case XLOG:
                if (cpuArch == CPUArch.ARM64) {
                    url = "http://assets.example/2018/06/07/libmarsxlog_v0.2_64.zip?md5=599a298d2318b297f9006389d1a3f50b";
                } else if ((cpuArch == CPUArch.ARMv7) || (cpuArch == CPUArch.ARM)) {
                    // ARMv7 and ARM share one XLOG archive, as with the checksum.
                    url = "http://files.example/download/libmarsxlog_v0.1.zip?md5=13cdc8f3d411f7feba28721080c3d832";
                }
                break;
            case ALERT_ICON:
                url = "http://assets.example/2018/07/24/alert_icons.zip?md5=205be5f297d06ecee137ff17a96bc4e5";
                break;
            default:
                // Only ERROR reaches the default, so it keeps "UNKNOWN".
                break;
        }
        return url;
    }

    /**
     * Returns the absolute install path, or "UNKNOWN" for a null context or for ERROR. Whether the
     * path ends up as a file or a directory depends on the archive. The downloader copies a
     * directory when the archive unpacks to several entries, and checksumMatches then sums that
     * directory's listed files.
     */
    static String getLocalPath(Context context, DynamicLoadType type, CPUArch cpuArch) {
        String path = "UNKNOWN";
        if (context == null) {
            return path;
        }
        switch (type) {
            case MAPBOX:
                path = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "libmapbox-gl.so";
                break;
            case CITY_DB:
                // CITY_DB goes to the app's standard database location rather than the private
                // "libs" directory used by the native libraries.
                path = context.getDatabasePath("mojicity14_big.db").getAbsolutePath();
                break;
            case STL:
                path = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "libstlport_shared.so";
                break;
            case FFMPEG:
                path = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "libijkffmpeg.so";
                break;
            case IJKPLAYER:
                path = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "libijkplayer.so";
                break;
            case IJKSDL:
                path = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "libijksdl.so";
                break;
            case XLOG:
                path = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "libmarsxlog.so";
                break;

            case ALERT_ICON:
                // Icons get their own private "img" directory, separate from the libraries in
                // "libs".
                path = context.getDir("img", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "alert_icons";
                break;

            default:
                break;
        }
        return path;
    }
}
