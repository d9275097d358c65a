/*
 * Turns a skin file into texture bytes and a Geometry. openTexture and openJson take the texture
 * and geometry JSON from a .zip pack; a plain .png gets the built-in humanoid. readStream turns
 * the JSON stream into text, and parseGeometry converts its bones into SkinPart and Cube objects,
 * adjusting for old 64x32 textures. The last pack's JSON is cached by path in static fields under
 * class-wide synchronization, and reset clears that cache.
 */
package com.duowan.groundhog.mctools.activity.skin.pre3d;

import android.content.Context;

import com.duowan.groundhog.mctools.activity.skin.model.Cube;
import com.duowan.groundhog.mctools.activity.skin.model.Geometry;
import com.duowan.groundhog.mctools.activity.skin.model.SkinPart;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 读皮肤文件：.zip 皮肤包里取 .png 贴图和几何 JSON（Bedrock 的 geometry 格式），
 * 单张 .png 皮肤用标准人形几何。
 */
public class SkinModelLoader {

    /** Standard humanoid with the 64x64 outer layers; 64x32 skins drop the layers but the hat. */
    private static final String HUMANOID = "{\"geometry.humanoid.custom\":{\"bones\":["
            + "{\"name\":\"body\",\"pivot\":[0,24,0],\"cubes\":[{\"origin\":[-4,12,-2],\"size\":[8,12,4],\"uv\":[16,16]}]},"
            + "{\"name\":\"jacket\",\"parent\":\"body\",\"pivot\":[0,24,0],\"cubes\":[{\"origin\":[-4,12,-2],\"size\":[8,12,4],\"uv\":[16,32],\"inflate\":0.25}]},"
            + "{\"name\":\"head\",\"pivot\":[0,24,0],\"cubes\":[{\"origin\":[-4,24,-4],\"size\":[8,8,8],\"uv\":[0,0]}]},"
            + "{\"name\":\"hat\",\"parent\":\"head\",\"pivot\":[0,24,0],\"cubes\":[{\"origin\":[-4,24,-4],\"size\":[8,8,8],\"uv\":[32,0],\"inflate\":0.5}]},"
            + "{\"name\":\"rightArm\",\"pivot\":[-5,22,0],\"cubes\":[{\"origin\":[-8,12,-2],\"size\":[4,12,4],\"uv\":[40,16]}]},"
            + "{\"name\":\"rightSleeve\",\"parent\":\"rightArm\",\"pivot\":[-5,22,0],\"cubes\":[{\"origin\":[-8,12,-2],\"size\":[4,12,4],\"uv\":[40,32],\"inflate\":0.25}]},"
            + "{\"name\":\"leftArm\",\"pivot\":[5,22,0],\"cubes\":[{\"origin\":[4,12,-2],\"size\":[4,12,4],\"uv\":[32,48]}]},"
            + "{\"name\":\"leftSleeve\",\"parent\":\"leftArm\",\"pivot\":[5,22,0],\"cubes\":[{\"origin\":[4,12,-2],\"size\":[4,12,4],\"uv\":[48,48],\"inflate\":0.25}]},"
            + "{\"name\":\"rightLeg\",\"pivot\":[-1.9,12,0],\"cubes\":[{\"origin\":[-3.9,0,-2],\"size\":[4,12,4],\"uv\":[0,16]}]},"
            + "{\"name\":\"rightPants\",\"parent\":\"rightLeg\",\"pivot\":[-1.9,12,0],\"cubes\":[{\"origin\":[-3.9,0,-2],\"size\":[4,12,4],\"uv\":[0,32],\"inflate\":0.25}]},"
            + "{\"name\":\"leftLeg\",\"pivot\":[1.9,12,0],\"cubes\":[{\"origin\":[-0.1,0,-2],\"size\":[4,12,4],\"uv\":[16,48]}]},"
            + "{\"name\":\"leftPants\",\"parent\":\"leftLeg\",\"pivot\":[1.9,12,0],\"cubes\":[{\"origin\":[-0.1,0,-2],\"size\":[4,12,4],\"uv\":[0,48],\"inflate\":0.25}]}"
            + "]}}";

    /**
     * Path and geometry bytes of the pack last read by openJson. A pack with no JSON entry caches
     * null too, so it is not reread until the path changes or reset runs.
     */
    private static String cachedPath;
    private static byte[] cachedJson;

    /** Forgets what was read for the previous skin. */
    public static synchronized void reset() {
        cachedPath = null;
        cachedJson = null;
    }

    /**
     * Scans every non-directory entry whose lowercased name ends with suffix. The first match is
     * kept unless a later one contains preferredWord, and then the last such entry wins. For
     * example, entries "a.png" then "skin_b.png" with word "skin" return "skin_b.png". The word
     * must be lowercase to match, and the result is null when nothing matches or the zip can't be
     * read.
     */
    private static byte[] readEntry(String zipPath, String suffix, String preferredWord) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            ZipEntry found = null;
            for (java.util.Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                String name = entry.getName().toLowerCase();
                if (entry.isDirectory() || !name.endsWith(suffix)) {
                    continue;
                }
                if (found == null || (preferredWord != null && name.contains(preferredWord))) {
                    found = entry;
                }
            }
            // The entry is read fully before the finally block closes the zip.
            return found == null ? null : toBytes(zip.getInputStream(found));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Reads until read reports no more bytes, then closes the stream.
     */
    private static byte[] toBytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * The skin texture: the .png inside a skin pack, or the file itself.
     */
    public static InputStream openTexture(String path) {
        if (path == null) {
            return null;
        }
        try {
            // A pack is recognised only by a ".zip" extension in any case; any other path is
            // opened as a file, and a missing file gives null through the catch.
            if (path.toLowerCase().endsWith(".zip")) {
                // Prefers a .png whose name contains "skin", otherwise the first .png in the pack.
                byte[] png = readEntry(path, ".png", "skin");
                return png == null ? null : new ByteArrayInputStream(png);
            }
            return new FileInputStream(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The geometry JSON of a skin pack; a plain skin gets the standard humanoid.
     */
    public static synchronized InputStream openJson(String path, Context context) {
        if (path == null || !path.toLowerCase().endsWith(".zip")) {
            // Every non-pack path, including null, gets a fresh stream over the built-in humanoid.
            return new ByteArrayInputStream(HUMANOID.getBytes());
        }
        // The zip is reopened only when the path differs from the last one, so repeated previews
        // of one pack read it once.
        if (!path.equals(cachedPath)) {
            cachedJson = readEntry(path, ".json", "geometry");
            cachedPath = path;
        }
        // A pack without a .json entry also falls back to the humanoid.
        return new ByteArrayInputStream(cachedJson == null ? HUMANOID.getBytes() : cachedJson);
    }

    /**
     * Decodes the whole stream as UTF-8 and closes it; a null stream or a read error gives null.
     */
    public static String readStream(InputStream in, Context context) {
        if (in == null) {
            return null;
        }
        try {
            return new String(toBytes(in), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Accepts two layouts: a "minecraft:geometry" array, whose first element supplies the bones,
     * or an object whose first key holding a geometry with a bones array supplies them. The
     * built-in humanoid uses the second layout.
     */
    private static JSONArray findBones(JSONObject root) {
        JSONArray list = root.optJSONArray("minecraft:geometry");
        if (list != null && list.length() > 0) {
            return list.optJSONObject(0).optJSONArray("bones");
        }
        for (Iterator<String> keys = root.keys(); keys.hasNext(); ) {
            JSONObject geometry = root.optJSONObject(keys.next());
            if (geometry != null && geometry.optJSONArray("bones") != null) {
                return geometry.optJSONArray("bones");
            }
        }
        return null;
    }

    /**
     * Missing or short arrays are padded with zeros to three values, so a bone without "pivot"
     * gets (0,0,0); longer arrays keep every value.
     */
    private static List<Float> floats(JSONArray array) {
        List<Float> list = new ArrayList<Float>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add((float) array.optDouble(i));
        }
        while (list.size() < 3) {
            list.add(0f);
        }
        return list;
    }

    /**
     * Like floats, but each value is rounded, e.g. [2.6, 4] becomes [3, 4, 0].
     */
    private static List<Integer> ints(JSONArray array) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add((int) Math.round(array.optDouble(i)));
        }
        while (list.size() < 3) {
            list.add(0);
        }
        return list;
    }

    /**
     * Bones become parts. On a 64x32 texture the outer layers (all but the hat) are hidden and the
     * left limbs reuse the right limbs' texture, mirrored. slimArms is kept for the caller, which
     * narrows the arms itself.
     */
    public static Geometry parseGeometry(String json, int textureHeight, boolean slimArms) {
        Geometry geometry = new Geometry();
        try {
            JSONArray bones = findBones(new JSONObject(json));
            // A texture height from 1 to 32 means the old 64x32 format; 0 or a negative height is
            // treated as the full format.
            boolean legacy = textureHeight > 0 && textureHeight <= 32;
            for (int i = 0; bones != null && i < bones.length(); i++) {
                JSONObject bone = bones.getJSONObject(i);
                SkinPart part = new SkinPart();
                part.name = bone.optString("name", "");
                part.skinPartName = part.name;
                part.parentName = bone.optString("parent", "");
                // The bone's "mirror" flag sets both mirror fields; the legacy handling below may
                // later set parentMirrored alone.
                part.parentMirrored = bone.optBoolean("mirror", false);
                part.mirrored = part.parentMirrored;
                part.invisible = bone.optBoolean("neverRender", false);
                part.origin = floats(bone.optJSONArray("pivot"));
                JSONArray cubes = bone.optJSONArray("cubes");
                if (cubes != null) {
                    part.cubes = new ArrayList<Cube>();
                    for (int j = 0; j < cubes.length(); j++) {
                        JSONObject c = cubes.getJSONObject(j);
                        Cube cube = new Cube();
                        cube.position = floats(c.optJSONArray("origin"));
                        cube.size = ints(c.optJSONArray("size"));
                        cube.uvOffset = ints(c.optJSONArray("uv"));
                        // "inflate" defaults to 0, so inner cubes do not grow outward.
                        cube.scale = (float) c.optDouble("inflate", 0);
                        part.cubes.add(cube);
                    }
                }
                if (legacy) {
                    // On a legacy texture every child bone except "hat" is hidden, e.g. jacket,
                    // sleeves and pants in the humanoid, because their uv rows lie below pixel 32.
                    if (part.parentName.length() > 0 && !"hat".equals(part.name)) {
                        part.invisible = true;
                    } else if ("leftArm".equals(part.name) || "leftLeg".equals(part.name)) {
                        // Parentless left limbs take the right limbs' offsets, (40,16) for the arm
                        // and (0,16) for the leg, and are drawn mirrored.
                        part.parentMirrored = true;
                        if (part.cubes != null) {
                            for (Cube cube : part.cubes) {
                                cube.uvOffset = "leftArm".equals(part.name) ? ints(new JSONArray("[40,16]")) : ints(new JSONArray("[0,16]"));
                            }
                        }
                    }
                }
                geometry.parts.add(part);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return geometry;
    }
}
