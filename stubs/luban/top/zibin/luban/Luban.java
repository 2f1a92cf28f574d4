/*
 * Stand-in for Luban (top.zibin:Luban), the image compressor: an image over the ignoreBy size is
 * decoded down to at most 1280 px on its longer side, turned upright per its EXIF orientation and
 * written as a JPEG (quality 60) to the cache; smaller files and non-images pass through.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Luban {

    private static final int MAX_SIDE = 1280;

    private Luban() {
    }

    /** context may be null: the output then goes to java.io.tmpdir. */
    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<File> files = new ArrayList<>();
        private int ignoreByKb = 100;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            files.add(file);
            return this;
        }

        public Builder load(String path) {
            files.add(new File(path));
            return this;
        }

        /** Items are Files or paths. */
        public <T> Builder load(List<T> list) {
            for (T item : list) {
                if (item instanceof File) load((File) item);
                else load(String.valueOf(item));
            }
            return this;
        }

        public Builder ignoreBy(int kb) {
            ignoreByKb = kb;
            return this;
        }

        /** The compressed files, in the order loaded. */
        public List<File> get() throws IOException {
            List<File> out = new ArrayList<>();
            for (File file : files) out.add(compress(file));
            return out;
        }

        private File compress(File file) throws IOException {
            if (file.length() <= ignoreByKb * 1024L) return file;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            if (options.outWidth <= 0 || options.outHeight <= 0) return file;
            // Doubles the sample size until the longer side is at most 1280 px, so a 4000 px side
            // is sampled by 4 down to 1000 px; the library instead picks its sample size from the
            // image's aspect ratio and side lengths.
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2;
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap == null) throw new IOException("can't decode " + file);
            int degrees;
            switch (new ExifInterface(file.getPath()).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                default: degrees = 0;
            }
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            File dir = new File(context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir")),
                    "luban_disk_cache");
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("can't create " + dir);
            File target = new File(dir, UUID.randomUUID() + ".jpg");
            try (OutputStream os = new FileOutputStream(target)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os)) throw new IOException("can't compress " + file);
            } finally {
                bitmap.recycle();
            }
            return target;
        }
    }
}
