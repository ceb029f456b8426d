// Stand-in for xUtils 2 (com.lidroid.xutils): MD5FileNameGenerator, the disk-cache file naming handed to
// BitmapUtils.configDiskCacheFileNameGenerator. The disk cache is Glide's here, which names its own files.
package com.lidroid.xutils.cache;

public class MD5FileNameGenerator {
}
