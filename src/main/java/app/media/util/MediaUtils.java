package app.media.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.SchemeTypeBox;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.CencMp4TrackImplImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Mp4TrackImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.util.Path;
import com.norratia.web.request.utils.Preconditions;
import com.norratia.android.NorratiaConfig;
import com.norratia.android.core.VoiceTrack;
import com.norratia.android.server.api.signing.Hasher;
import com.norratia.android.server.model.data.TestConfigInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Various utilities
 */
public final class MediaUtils {
    /**
     * Each call creates a new object rather than using the cached Integer.valueOf instance.
     */
    public static Object boxInt(int v) {
        return new Integer(v);
    }

    /**
     * Converts the given string (or null) to UTF-8 encoded bytes.
     */
    public static byte[] toUtf8Bytes(String value) {
        // Null in gives null out. UTF-8 is always supported, so the Error here cannot occur in
        // practice.
        if (value == null) { return null; }
        try {
            return value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new Error(e);
        }
    }

    /**
     * Converts a {@link UUID} to a byte array.
     */
    public static byte[] uuidToBytes(UUID uuid) {
        long msb = uuid.getMostSignificantBits();
        long lsb = uuid.getLeastSignificantBits();
        byte[] buffer = new byte[16];
        for (int i = 0; i < 8; i++) {
            // Writes the high 64 bits big-endian: i = 0 takes bits 63..56, i = 7 takes bits 7..0.
            buffer[i] = (byte) (msb >>> 8 * (7 - i));
        }
        for (int i = 8; i < 16; i++) {
            // For i in 8..15, 7 - i is negative. Java masks long shift counts to 6 bits, so i = 8
            // shifts by -8 (taken as 56) and i = 15 shifts by -64 (taken as 0). This gives the low
            // 64 bits in big-endian order too.
            buffer[i] = (byte) (lsb >>> 8 * (7 - i));
        }
        return buffer;
    }

    public static void appendIdentity(Object object, StringBuilder sb) {
        if (object == null) {
            sb.append("null");
        } else {
            String name = object.getClass().getSimpleName();
            // getSimpleName() is empty for anonymous classes. The fallback takes the binary name
            // after the last dot, for example "Outer$1".
            if ((name == null) || (name.length() <= 0)) {
                name = object.getClass().getName();
                int start = name.lastIndexOf('.');
                if (start > 0) {
                    name = name.substring(start + 1);
                }
            }
            sb.append(name);
            sb.append('{');
            // The brace is left open for the caller to finish. Identity hash is used so that an
            // overridden hashCode cannot change the label.
            sb.append(Integer.toHexString(System.identityHashCode(object)));
        }
    }

    public static int longToInt(long l) {
        // Rejects values outside the int range instead of letting the cast wrap silently. For
        // example, 2^31 would otherwise become -2^31.
        if ((l > Integer.MAX_VALUE) || (l < Integer.MIN_VALUE)) {
            throw new RuntimeException("A cast to int has gone wrong. Please contact the mp4parser discussion group (" + l + ")");
        }
        return (int) l;
    }

    public static Date mp4TimeToDate(long mp4time) {
        // 2082844800 seconds is the gap between the MP4 epoch (1904-01-01 UTC) and the Unix epoch.
        // MP4 times are in seconds, so the result is scaled by 1000 to get milliseconds.
        return new Date((mp4time - 2082844800L) * 1000);
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }

        return obj;
    }

    public static Object boxLong(long v) {
        return new Long(v);
    }

    public static <T> Parcelable.Creator<T> createParcelableCreator(ParcelReader<T> reader) {
        if (Build.VERSION.SDK_INT >= 13) {
            new ParcelCreatorCompat<T>(reader);
        }
        return new DelegatingCreator<T>(reader);
    }
    static final class DelegatingCreator<T> implements Parcelable.Creator<T> {
        private ParcelReader<T> delegate;

        public DelegatingCreator(ParcelReader<T> reader) {
            this.delegate = reader;
        }

        @Override
        public final T createFromParcel(Parcel source) {
            // The reader is always called with a null second argument.
            return delegate.read(source, null);
        }

        @Override
        public final T[] newArray(int size) {
            return delegate.newArray(size);
        }
    }

    /**
     * Converts the given UTF-8 encoded bytes (or null) to a string.
     */
    public static String utf8ToString(byte[] bytes) {
        if (bytes == null) { return null; }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new Error(e);
        }
    }

    public static Object boxDouble(double v) {
        return new Double(v);
    }

    public static long dateToMp4Time(Date d) {
        // This is the inverse of mp4TimeToDate. Milliseconds below a whole second are truncated.
        return (d.getTime() / 1000L) + 2082844800L;
    }

    public static void checkArgument(boolean b) {
        if (!b) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Rejects a null field with NullPointerException. The field is not stored.
     */
    public MediaUtils(Field field) {
        requireNonNull(field);
    }

    public static UUID uuidFromBytes(byte[] buffer) {
        // This is the inverse of uuidToBytes and reads 16 bytes big-endian. A shorter buffer
        // throws BufferUnderflowException, and bytes past 16 are ignored.
        ByteBuffer dbuf = ByteBuffer.wrap(buffer);
        dbuf.order(ByteOrder.BIG_ENDIAN);

        long msb = dbuf.getLong();
        long lsb = dbuf.getLong();
        return new UUID(msb, lsb);
    }

    public static Object boxTrue() {
        return new Boolean(true);
    }

    private static Movie parseTracks(DataSource source) throws IOException {
        IsoFile isoFile = new IsoFile(source);

        Movie logChannel = new Movie();
        for (TrackBox abstractTrack : isoFile.getMovieBox().getBoxes(TrackBox.class)) {
            // Looks up the protection scheme box under the encrypted sample entry. Only tracks
            // whose scheme type is "cenc" or "cbc1" take the first wrapper; all other tracks,
            // including those without the box, take the second.
            SchemeTypeBox sampleEntry = Path.getPath(abstractTrack, "mdia[0]/minf[0]/stbl[0]/stsd[0]/enc.[0]/sinf[0]/schm[0]");
            if ((sampleEntry != null) && ((sampleEntry.getSchemeType().equals("cenc")) || (sampleEntry.getSchemeType().equals("cbc1")))) {
                // The track name is the source name followed by the track id in brackets, for
                // example "clip.mp4[1]".
                logChannel.addTrack(new CencMp4TrackImplImpl(source.toString() + "[" + abstractTrack.getTrackHeaderBox().getTrackId() + "]", abstractTrack));
            } else {
                logChannel.addTrack(new Mp4TrackImpl(source.toString() + "[" + abstractTrack.getTrackHeaderBox().getTrackId() + "]", abstractTrack));
            }
        }
        // After the tracks, the movie header's value is passed on to the result.
        logChannel.setMatrix(isoFile.getMovieBox().getMovieHeaderBox().getMatrix());

        return logChannel;
    }

    public static int utf8Length(String str) {
        if (str != null) {
            try {
                // Gives the encoded byte count, not the char count. For example, "é" is 1 char but
                // 2 bytes. Null counts as 0.
                return str.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException();
            }
        } else {
            return 0;
        }
    }

    public static MessageDigest getDigest(String algorithm) {
        try {
            // Turns the checked exception into an unchecked one, so callers such as
            // computeFileSha256 need no throws clause.
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Converts density-independent pixels (DPs) to actual display pixels for the user's device.
     *
     * @param dp Dps to convert to normal pixels.
     * @return Number of pixels, or 0 if there was a problem.
     */
    public static int dpToPx(int dp, Context applicationContext) {
        int returnValue = 0;

        try {
            // 160 dpi is Android's baseline density, so px = dp * xdpi / 160. For example, 10 dp
            // at 320 xdpi gives 20 px. This uses the physical x density, not the logical density
            // bucket.
            returnValue = Math.round(dp * (applicationContext.getResources().getDisplayMetrics().xdpi / 160.0F));
        } catch (Throwable e) {
            returnValue = 0;
        }

        return returnValue;
    }

    /**
     * Gets a particular resource of the type string, integer, etc, with the given name, as an id,
     * which is an integer that maps to the resource.
     *
     * @param itemClass Can be "attr", "string", "drawable", etc.
     * @return an int corresponding to the given item. If there was a problem, 0.
     */
    public static int getResourceId(String itemClass, String itemName) {
        int returnValue = 0;

        Context context = NorratiaConfig.getApplicationContext();

        if (context != null) {
            String packageName = context.getPackageName();
            // getIdentifier returns 0 when nothing matches. The resource getters below pass that 0
            // on and get Resources.NotFoundException, which they catch.
            returnValue = context.getResources().getIdentifier(itemName, itemClass, packageName);

            if (returnValue == 0) {
                com.norratia.android.Norratia.NorratiaLog.warn("No resource with name " + itemName + ", class " + itemClass + ", and package name " + packageName + " found, there's probably a Resources.NotFoundException coming...");
            }
        } else {
            com.norratia.android.Norratia.NorratiaLog.warn("Attempted to get resource id without an application context. There's probably a Resources.NotFoundException coming...");
        }

        return returnValue;
    }

    /**
     * Reads an InputStream as UTF-8 and returns the text it contains.
     *
     * @param content The {@link InputStream} to read from.
     * @return The text in the stream.
     * @throws IllegalStateException If an {@link IOException} occurs.
     */
    public static String readStreamAsString(InputStream content) {
        Preconditions.checkNotNull(content, "Cannot get String from a null object");
        try {
            // Reads in 64K-char chunks until the stream is exhausted (read returns -1). A read of
            // 0 is skipped rather than taken as the end.
            char[] buffer = new char[0x10000];
            StringBuilder out = new StringBuilder();

            Reader in = new InputStreamReader(content, "UTF-8");
            int readResult;
            do {
                readResult = in.read(buffer, 0, buffer.length);
                if (readResult > 0) {
                    out.append(buffer, 0, readResult);
                }
            } while (readResult >= 0);

            // The reader and the stream it wraps are closed only on success. On IOException they
            // stay open.
            in.close();

            return out.toString();
        } catch (IOException e) {
            throw new IllegalStateException("Error while reading response body", e);
        }

    }

    /**
     * Gets a particular plural string with the given name and quantity from the system XML
     * resource file, i.e. values.xml. If there was a problem retrieving the string, "" is
     * returned.
     *
     * @param name                 The name of the plural in the XML.
     * @param stringAttribute      The quantity that selects the plural form.
     * @param plurality            The value formatted into the string.
     * @return An instance of String, or the empty string.
     */
    public static String getQuantityString(String name, int stringAttribute, long plurality) {
        String confirmationDialogMessage;

        try {
            // This catches Throwable, so a null context ends up returning "" as well. The first
            // int picks the plural form, and plurality is the format argument.
            confirmationDialogMessage = NorratiaConfig.getApplicationContext().getResources().getQuantityString(getResourceId("plurals", name), stringAttribute, plurality);
        } catch (Throwable e) {
            com.norratia.android.Norratia.NorratiaLog.error("No string with name " + name + " found!");
            e.printStackTrace();
            confirmationDialogMessage = "";
        }

        return confirmationDialogMessage;
    }

    /**
     * Builds a pretty string (for debug messages) out of a map.
     *
     * @param map The map to get keys and values from.
     * @param <K> The key type.
     * @param <V> The value type.
     * @return A pretty string version of the map.
     */
    public static <K, V> String mapToString(Map<K, V> map) {
        if (null == map) {
            return "";
        }

        // A null map gives "" and an empty map gives "{}", so the two cases can be told apart.
        if (map.isEmpty()) {
            return "{}";
        }

        StringBuilder builder = new StringBuilder();

        for (Map.Entry entry : map.entrySet()) {
            // Every entry begins with ", ", and substring(1) removes only the comma. For example,
            // {a=1} prints as "{ a -> 1 }". Null keys or values throw NullPointerException.
            builder.append(String.format(", %s -> %s ", entry.getKey().toString(), entry.getValue().toString()));
        }

        return "{" + builder.substring(1) + "}";
    }

    /**
     * Hides the keyboard. Needs a Context object from the calling activity and the
     * View that corresponds to the calling activity.
     *
     * @param context The Context (the .this from the Activity that is calling this method)
     */
    public static void hideKeyboard(Context context, View activityView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard unconditionally. The view must be attached, or its window
        // token is null.
        imm.hideSoftInputFromWindow(activityView.getWindowToken(), 0);
    }

    /**
     * Saves the given test config info to the test config file.
     *
     * @param testConfigInfo A TestConfigInfo object that holds the test config info to save.
     */
    public static void saveTestConfig(TestConfigInfo testConfigInfo) {
        try {
            // FileWriter truncates any existing file. If writing fails after that, a partial or
            // empty file can be left behind.
            FileWriter writer = new FileWriter(MediaUtils.getTestConfigFile());
            com.google.gson.Gson gson = new com.google.gson.Gson();
            String configJson = gson.toJson(testConfigInfo);
            writer.write(configJson);

            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
            com.norratia.android.Norratia.fatalError("Error writing tconfig info.");
        }
    }

    /**
     * Deletes all the directories in a given directory that are two or more days old. This
     * should really be used only on the Norratia directory data.
     *
     * @param parent The directory where we want to delete all the directories that are two or more
     *               days old.
     */
    public static void deleteStaleDirs(File parent) {
        try {
            if (parent.isDirectory()) {
                String[] children = parent.list();
                // list() returns null when the directory cannot be read. The resulting exception
                // is caught below, and then nothing is deleted.
                for (String child : children) {
                    File file = new File(parent, child);

                    // Only directories older than two days are deleted; regular files are kept.
                    if (file.isDirectory() && System.currentTimeMillis() - file.lastModified() > 172800000L) {
                        deleteRecursively(file);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a signature according to the scheme Norratia uses for the given HttpRequestBase. This
     * method must be called on the actual request if POST data is specified, since the POST data
     * is part of the signed data.
     *
     * @param request The HttpRequestBase object to which we want to apply a signature. The request
     *                must be constructed the full way before calling this method in order to get
     *                an accurate signature.
     */
    public static void signRequest(HttpRequestBase request) {
        Hasher hasher = new Hasher();
        String signature, secretKey, dataToSign, userToken, deviceToken;
        secretKey = NorratiaConfig.getDeveloperKey();

        userToken = "";
        deviceToken = "";
        String postData = "";

        if (request.containsHeader("user-token")) {
            userToken = request.getFirstHeader("user-token").getValue();
        }
        if (request.containsHeader("device-token")) {
            deviceToken = request.getFirstHeader("device-token").getValue();
        }

        if (request instanceof HttpEntityEnclosingRequest) {
            try {
                HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();

                if (entity != null) {
                    // The body is read line by line and the line breaks are dropped. Only entities
                    // whose content can be read more than once can still be sent after this read.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    postData = builder.toString();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The signed text is the developer key, the user token, the device token and the body
        // joined with no separators. A header that is missing counts as "", so the server has to
        // join the same fields in the same order.
        dataToSign = secretKey + userToken + deviceToken + postData;

        try {
            // The developer secret is the HMAC key. The secret key variable set above is only part
            // of the message.
            byte[] binarySignature = computeHmac(NorratiaConfig.getDeveloperSecret().getBytes("UTF-8"), dataToSign.getBytes("UTF-8"));

            // Each byte is two hex digits, so a 20-byte digest needs 40 digits. The built format
            // is then "%040x", which keeps leading zeros that BigInteger formatting would
            // otherwise drop.
            int numDigits = binarySignature.length << 1;
            String format = String.format(Locale.ENGLISH, "%%0%dx", numDigits);
            // Signum 1 reads the bytes as unsigned, so a high first bit does not make the value
            // negative.
            BigInteger bi = new BigInteger(1, binarySignature);
            signature = String.format(Locale.ENGLISH, format, bi);
            request.addHeader("signature", signature);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets whether or not the application is connected to the internet.
     *
     * @return True if so, false otherwise.
     */
    public static boolean isNetworkConnected() {
        boolean isConnected;

        NetworkInfo networkInfo = null;

        Context context = NorratiaConfig.getApplicationContext();

        if (null != context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }

        // No context or no active network both count as not connected.
        if (networkInfo != null && networkInfo.isConnected()) {
            isConnected = true;
        } else {
            isConnected = false;
        }

        return isConnected;
    }

    /**
     * Generates a hash-based message authentication code from a key and some data.
     *
     * @param mKey  The key to use to generate the HMAC hash.
     * @param M The message to use to generate the HMAC hash.
     */
    private static byte[] computeHmac(byte[] mKey, byte[] M) {
        // These are the outer (0x5c) and inner (0x36) HMAC pad bytes. Each is XORed with every
        // byte of the 64-byte padded key.
        int outterPadCharacter = 0x5c;
        int innerPadCharacter = 0x36;

        // Initially set K to be the key padded on the right with appropriate number of 0x00s.
        ByteBuffer K = ByteBuffer.allocate(64);
        // Keys longer than the 64-byte block are hashed first. Shorter keys are zero-padded on the
        // right, because the buffer is all zeros when allocated. This assumes Hasher.hash returns
        // no more than 64 bytes.
        K.put((mKey.length > K.capacity()) ? Hasher.hash(mKey) : mKey);

        // This does K XOR opad, stored in a ByteBuffer conveniently called K_XOR_opad.
        ByteBuffer K_XOR_opad = ByteBuffer.allocate(K.capacity());
        ByteBuffer K_XOR_ipad = ByteBuffer.allocate(K.capacity());
        for (int i = 0; i < K.capacity(); ++i) {
            // Absolute put(i, ...) leaves the buffer position at 0. The later array() calls read
            // the whole backing array either way.
            K_XOR_opad.put(i, (byte) (K.get(i) ^ outterPadCharacter));
        }

        // This does K XOR ipad, stored in a ByteBuffer conveniently called K_XOR_ipad.
        for (int i = 0; i < K.capacity(); ++i) {
            K_XOR_ipad.put(i, (byte) (K.get(i) ^ innerPadCharacter));
        }

        // This concatenates K XOR ipad and M into a ByteBuffer called innerHashDataByteBuffer.
        ByteBuffer innerHashDataByteBuffer = ByteBuffer.allocate(K_XOR_ipad.capacity() + M.length);
        innerHashDataByteBuffer.put(K_XOR_ipad.array());
        innerHashDataByteBuffer.put(M);

        // This is the inner hash calculation.
        byte[] innerHashData = Hasher.hash(innerHashDataByteBuffer.array());

        // This concatenates K XOR opad and innerHashedData into a ByteBuffer called outerHashDataByteBuffer.
        ByteBuffer outerHashDataByteBuffer = ByteBuffer.allocate(K_XOR_opad.capacity() + innerHashData.length);
        outerHashDataByteBuffer.put(K_XOR_opad.array());
        outerHashDataByteBuffer.put(innerHashData);

        // This is the outer hash calcuation.
        byte[] outerHashData = Hasher.hash(outerHashDataByteBuffer.array());

        return outerHashData;
    }

    /**
     * Merges the clips of the given track into a single file and deletes the clips afterwards.
     *
     * @param track The VoiceTrack object with the track data that we want to merge.
     * @return A long array with lengths of the individual clips in microseconds.
     */
    public static long[] mergeClips(VoiceTrack track) {
        long clipDurationsMicro[] = new long[track.clipCount];

        // With a single clip, the file is just renamed and no parsing happens. Its duration comes
        // from track.lengthMicros, not from the file.
        if (track.clipCount == 1) {
            new File(track.getClipPath(0)).renameTo(track.getOutputFile());
            clipDurationsMicro[0] = track.lengthMicros;
        } else {
            try {
                List<Track> videoTracks = new LinkedList<Track>();
                List<Track> audioTracks = new LinkedList<Track>();
                for (int i = 0; i < track.clipCount; i++) {
                    long clipDurationMicros = 0;
                    try {
                        String aacPath = track.getClipPath(i);
                        DataSource inputFile = new FileDataSourceImpl(new File(aacPath));
                        Movie inputOptions = parseTracks(inputFile);
                        for (Track inputTrack : inputOptions.getTracks()) {
                            // Handler types: "soun" marks audio tracks and "vide" marks video
                            // tracks. Tracks of any other type are dropped.
                            if (inputTrack.getHandler().equals("soun")) {
                                audioTracks.add(inputTrack);
                            } else if (inputTrack.getHandler().equals("vide")) {
                                videoTracks.add(inputTrack);
                                double duration = inputTrack.getDuration();
                                double timescale = inputTrack.getTrackMetaData().getTimescale();
                                // Duration is in timescale units, so dividing by the timescale
                                // gives seconds. For example, 90000 units at a timescale of 30000
                                // is 3 s, which is 3,000,000 µs.
                                clipDurationMicros += (long) (duration / timescale * 1E06);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        com.norratia.android.Norratia.NorratiaLog.warn("Error parsing clip " + i + ", were there no frames?");
                    }
                    // Entries line up with clip indexes, so the caller can map each duration back
                    // to its clip.
                    clipDurationsMicro[i] = clipDurationMicros;
                }

                Movie inputOptions = new Movie();

                // All audio tracks are appended into one track, and likewise for video. Each list
                // keeps clip order, so the merged track plays the clips in sequence.
                if (audioTracks.size() > 0) {
                    inputOptions.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                }

                if (videoTracks.size() > 0) {
                    inputOptions.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                }

                DefaultMp4Builder compositor = new DefaultMp4Builder();
                Container compositionOutput = compositor.build(inputOptions);

                RandomAccessFile compositionOutputFile = new RandomAccessFile(track.getMergedOutputPath(), "rw");
                FileChannel compositionOutputChannel = compositionOutputFile.getChannel();
                // The channel is opened in "rw" mode, which does not truncate. An older, longer
                // file at the same path keeps its tail beyond the new data.
                compositionOutputChannel.position(0);
                compositionOutput.writeContainer(compositionOutputChannel);
                compositionOutputChannel.close();
                compositionOutputFile.close();
            } catch (IOException e) {
                e.printStackTrace();
                return clipDurationsMicro;
            }

            // Clip files are deleted only after the merge succeeded. A failed merge returns above
            // and keeps them.
            for (int i = 0; i < track.clipCount; i++) {
                new File(track.getClipPath(i)).delete();
            }
        }

        return clipDurationsMicro;
    }

    /**
     * Converts pixels to density-independent pixels (DPs) for the user's device.
     *
     * @param p   Number of regular pixels.
     * @param applicationContext The context.
     * @return Number of density-independent pixels, or 0 if there was a problem.
     */
    public static float pixelsToDp(int p, Context applicationContext) {
        float returnValue = 0;

        try {
            // This is the inverse of dpToPx and is left unrounded. For example, 20 px at 320 xdpi
            // gives 10.0 dp.
            returnValue = p * (160.0F / applicationContext.getResources().getDisplayMetrics().xdpi);
        } catch (Throwable e) {
            returnValue = 0;
        }

        return returnValue;
    }

    /**
     * Gets the attribute ID for the previously-defined styleable with name
     * styleableName and attribute attributeName.
     *
     * @param styleableName The name of the styleable XML element.
     * @param attributeName The name of the attribute of that styleable element.
     * @return The integer corresponding to the given attribute field, or 0 if there was a problem.
     */
    public static int getStyleableAttrId(String styleableName, String attributeName) {
        int returnValue = 0;

        try {
            Field field;
            try {
                // The app's own R$styleable class is tried first, falling back to the library's.
                // Only ClassNotFoundException triggers the fallback; a missing field is caught by
                // the outer handler, which returns 0.
                field = Class.forName(NorratiaConfig.getApplicationContext().getPackageName() + ".R$styleable").getField(styleableName + "_" + attributeName);
            } catch (ClassNotFoundException e) {
                field = Class.forName("com.norratia.android.R$styleable").getField(styleableName + "_" + attributeName);
            }
            if (field != null) {
                returnValue = (Integer) field.get(null);
            }
        } catch (Throwable e) {
            com.norratia.android.Norratia.NorratiaLog.error("No styleable attribute with name " + styleableName + " and attr " + attributeName + " found!");
            e.printStackTrace();
        }

        return returnValue;
    }

    /**
     * Gets the path for a Norratia directory on an external storage device. If the directory doesn't
     * exist, it creates one.
     *
     * @return Path for a Norratia directory.
     */
    public static String getNorratiaDir() {
        // The directory is under external storage and starts with a dot, so it is hidden from
        // ordinary file listings. mkdirs() runs on every call, and its result is ignored.
        String norratiaDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Norratia";

        File norratiaDirObject = new File(norratiaDir);
        norratiaDirObject.mkdirs();

        return norratiaDir;
    }

    /**
     * Gets the SDK's private data directory in the app's files directory (copied fonts live in
     * its "fonts" folder), creating it if needed.
     *
     * @return Path for the SDK data directory.
     */
    public static String getDataDir() {
        File dataDir = new File(NorratiaConfig.getApplicationContext().getFilesDir(), "norratia");
        dataDir.mkdirs();

        return dataDir.getAbsolutePath();
    }

    /**
     * Recursively deletes a directory. The default File.delete() will not work with a non-empty
     * directory.
     *
     * @param myObject The directory to delete (recursively), or a file.
     * @return False if an exception occurred, true otherwise.
     */
    public static boolean deleteRecursively(File myObject) {
        try {
            // Only a non-empty directory has its children deleted first. Files and empty
            // directories go straight to delete().
            if (myObject.isDirectory() && myObject.list().length != 0) {
                String[] children = myObject.list();
                for (String child : children) {
                    File childFile = new File(myObject, child);
                    deleteRecursively(childFile);
                }
                // If anything is still inside after the children are deleted, the method returns
                // without deleting the directory itself, and the return value is still true.
                if (myObject.list().length != 0) {
                    return true;
                }
            }

            // The boolean result of delete() is ignored. The return value only shows whether an
            // exception was thrown.
            myObject.delete();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Build the session data directory path.
     *
     * @return The session data directory path.
     */
    public static String buildSessionPath() {
        Context context = NorratiaConfig.getApplicationContext();
        String packageName = "";

        if (null != context) {
            packageName = context.getApplicationInfo().packageName;
        }

        String norratiaConsumerKey = NorratiaConfig.getDeveloperKey();
        String directoryName = packageName;

        // With a missing or empty developer key, the directory is named after the package alone.
        if (null != norratiaConsumerKey && norratiaConsumerKey.length() > 0) {
            directoryName = norratiaConsumerKey + "-" + packageName;
        }

        // Names longer than 127 characters are cut to their first 126.
        if (directoryName.length() > 127) {
            directoryName = directoryName.substring(0, 126);
        }

        directoryName = getNorratiaDir() + "/" + directoryName;

        return directoryName;
    }

    /**
     * Gets a particular string of with the given name from the system XML resource file, i.e.
     * values.xml. For example, if there is <string name='foo'>bar baz</string>,
     * getStringResource("foo") will return "bar baz". If there was a problem retrieving the string,
     * "" is returned.
     *
     * @param name The name of the string in the XML.
     * @return An instance of String, or the empty string.
     */
    public static String getStringResource(String name) {
        String returnValue = "";

        Context context = NorratiaConfig.getApplicationContext();
        if (context != null) {
            try {
                returnValue = context.getString(getResourceId("string", name));
            } catch (Resources.NotFoundException e) {
                com.norratia.android.Norratia.NorratiaLog.error("No string with name " + name + " found!");
                e.printStackTrace();
            }
        } else {
            com.norratia.android.Norratia.NorratiaLog.warn("Attempted to get string resource without an application context, returning the empty string.");
        }

        return returnValue;
    }

    /**
     * Gets a particular integer resource with the given name from the system XML resource file, i.e.
     * values.xml. For example, if there is <integer name='foo'>10</integer>, getIntegerResource("foo")
     * will return 10. If there was a problem retrieving the integer, 0 is returned.
     *
     * @param name The name of the integer in the XML.
     * @return The integer, or 0.
     */
    public static int getIntegerResource(String name) {
        Context context = NorratiaConfig.getApplicationContext();
        if (context != null) {
            try {
                return context.getResources().getInteger(getResourceId("integer", name));
            } catch (Resources.NotFoundException e) {
                com.norratia.android.Norratia.NorratiaLog.error("No integer with name " + name + " found!");
                e.printStackTrace();
            }
        } else {
            com.norratia.android.Norratia.NorratiaLog.warn("Attempted to get integer resource without an application context, returning 0.");
        }

        return 0;
    }

    /**
     * load the test scheme from a file.
     *
     * @return a TestConfigInfo object.
     */
    public static TestConfigInfo loadTestConfig() {
        TestConfigInfo result = new TestConfigInfo();

        try {
            File file = MediaUtils.getTestConfigFile();
            if (file.exists()) {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(file));

                StringBuilder configJson = new StringBuilder();
                String line;
                // readLine drops line breaks. That is harmless for JSON, where they are only
                // whitespace.
                while ((line = bufferedReader.readLine()) != null) {
                    configJson.append(line);
                }
                bufferedReader.close();

                com.google.gson.Gson gson = new com.google.gson.Gson();
                result = gson.fromJson(configJson.toString(), TestConfigInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.norratia.android.Norratia.fatalError("Error accessing tconfig info.");

            // Only when reading or parsing fails does the result get marked as started but not
            // completed. A missing file returns a fresh TestConfigInfo with its default values.
            result.initStarted = 1;
            result.initCompleted = 0;
        }

        return result;
    }

    /**
     * Gets a particular color with the given name from the system XML resource file, i.e.
     * values.xml. If there was a problem retrieving the color, 0 is returned.
     *
     * @param name The name of the color in the XML.
     * @return The color, or 0.
     */
    public static int getColorResource(String name) {
        Context context = NorratiaConfig.getApplicationContext();
        if (context != null) {
            try {
                return context.getResources().getColor(getResourceId("color", name));
            } catch (Resources.NotFoundException e) {
                com.norratia.android.Norratia.NorratiaLog.error("No color with name " + name + " found!");
                e.printStackTrace();
            }
        } else {
            com.norratia.android.Norratia.NorratiaLog.warn("Attempted to get color resource without an application context, returning the empty string.");
        }

        return 0;
    }

    /**
     * Gets a particular dimension with the given name from the system XML resource file, i.e.
     * values.xml, in pixels. If there was a problem retrieving the dimension, 0 is returned.
     *
     * @param name The name of the dimension in the XML.
     * @return The dimension in pixels, or 0.
     */
    public static int getDimenResource(String name) {
        Context context = NorratiaConfig.getApplicationContext();
        if (context != null) {
            try {
                return context.getResources().getDimensionPixelSize(getResourceId("dimen", name));
            } catch (Resources.NotFoundException e) {
                com.norratia.android.Norratia.NorratiaLog.error("No dimen with name " + name + " found!");
                e.printStackTrace();
            }
        } else {
            com.norratia.android.Norratia.NorratiaLog.warn("Attempted to get dimension resource without an application context, returning 0.");
        }

        return 0;
    }

    /**
     * Returns a {@link File} corresponding to the test configuration file on this device.
     *
     * @return The File corresponding to the location of the test configuration file.
     */
    private static File getTestConfigFile() {
        // Calling this creates the shared directory as a side effect, through getNorratiaDir().
        return new File(getNorratiaDir() + "/.tconfig");
    }

    /**
     * Gets a particular drawable with the given name from the application resources. If there was a
     * problem retrieving the drawable, null will be returned.
     *
     * @param name The name of the drawable.
     * @return An instance of Drawable, or null.
     */
    public static Drawable getDrawableResource(String name) {
        Context context = NorratiaConfig.getApplicationContext();
        if (context != null) {
            try {
                return context.getResources().getDrawable(getResourceId("drawable", name));
            } catch (Resources.NotFoundException e) {
                com.norratia.android.Norratia.NorratiaLog.error("No dimen with name " + name + " found!");
                e.printStackTrace();
            }
        } else {
            com.norratia.android.Norratia.NorratiaLog.warn("Attempted to get drawable resource without an application context, returning null.");
        }

        return null;
    }

    /**
     * Gets a particular styleable with the given name from the generated R$styleable class.
     * For example, if there is <declare-styleable name='foo'>, getStyleableArray("foo")
     * will return the array of attribute ids of that styleable.
     *
     * @param name The name of the array.
     * @return The array of attribute ids, or an empty array if there was a problem.
     */
    public static int[] getStyleableArray(String name) {
        int[] returnValue = new int[0];

        try {
            Field field;

            try {
                // Uses the same app-first, library-second lookup as getStyleableAttrId. On any
                // failure the result is an empty array, never null.
                field = Class.forName(NorratiaConfig.getApplicationContext().getPackageName() + ".R$styleable").getField(name);
            } catch (ClassNotFoundException e) {
                field = Class.forName("com.norratia.android.R$styleable").getField(name);
            }

            if (field != null) {
                returnValue = (int[]) field.get(null);
            }
        } catch (Throwable e) {
            com.norratia.android.Norratia.NorratiaLog.error("No styleable with name " + name + " found!");
            e.printStackTrace();
        }

        return returnValue;
    }

    /**
     * Computes a signature for the first 300,000 bytes of the given file name.
     *
     * @param fileName The path the the file on which you want to compute a signature.
     * @return The signature of the file at the fileName path, or null there was some sort of error.
     */
    public static String computeFileSha256(String fileName) {
        String result;
        File file = new File(fileName);

        try {
            MessageDigest messageDigest = MediaUtils.getDigest("SHA-256");
            InputStream input = new FileInputStream(file);

            byte[] buffer = new byte[100000];
            int chunkSize = 300000;
            int totalRead = 0;

            int numRead;
            // Reads in pieces of at most 100,000 bytes and asks for no more than what is left of
            // the 300,000-byte limit, so at most 300,000 bytes go into the digest. A file of
            // 250,000 bytes gives reads of 100,000, 100,000 and 50,000, then end of stream.
            while ((numRead = input.read(buffer, 0, Math.min(chunkSize - totalRead, buffer.length))) != -1 && totalRead < chunkSize) {
                totalRead += numRead;
                messageDigest.update(buffer, 0, numRead);
            }

            // Signum 1 makes the digest read as a positive number. toString(16) does not zero-pad,
            // so a digest with leading zero bytes gives fewer than 64 hex characters.
            BigInteger bi = new BigInteger(1, messageDigest.digest());
            result = bi.toString(16);
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}
