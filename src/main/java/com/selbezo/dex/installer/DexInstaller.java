/*
 * Appends extra dex or apk files to an existing class loader by reflection. It reads the loader's
 * pathList field and calls its makeDexElements(ArrayList, File, ArrayList) to build elements for
 * the new files. It then replaces pathList.dexElements with a new array holding the old elements
 * followed by the new ones, so a class present in both still resolves from the original entries.
 * findField and findMethod walk up the class hierarchy, so private members are found whichever
 * subclass the loader or path list is.
 */
package com.selbezo.dex.installer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 把apk/dex文件加进已有的 ClassLoader(BaseDexClassLoader): 生成新的 dexElements 并拼到
 * pathList.dexElements 之后(与 multidex 的做法相同).
 */
public class DexInstaller {

    /**
     * Checks the runtime class, then each superclass, for a declared field with this name and
     * makes the first match accessible. If no class has it, throws NoSuchFieldException naming the
     * runtime class.
     */
    private static Field findField(Object instance, String name) throws NoSuchFieldException {
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // 查父类
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }

    /**
     * Same upward search for a declared method; the parameter types must match the declared
     * signature exactly, not supertypes.
     */
    private static Method findMethod(Object instance, String name, Class<?>... types) throws NoSuchMethodException {
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // 查父类
            }
        }
        throw new NoSuchMethodException("Method " + name + " not found in " + instance.getClass());
    }

    public static void install(ClassLoader loader, File dexDir, ArrayList<File> files)
            throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException,
            InvocationTargetException, NoSuchMethodException, IOException {
        // Needs a loader with a pathList field somewhere in its hierarchy, such as a
        // BaseDexClassLoader; otherwise NoSuchFieldException propagates.
        Object pathList = findField(loader, "pathList").get(loader);
        ArrayList<IOException> suppressed = new ArrayList<IOException>();
        Method makeDexElements = findMethod(pathList, "makeDexElements", ArrayList.class, File.class, ArrayList.class);
        // The files list is copied into a new ArrayList before the call. suppressed is handed to
        // makeDexElements and examined only after the array swap.
        Object[] extra = (Object[]) makeDexElements.invoke(pathList, new ArrayList<File>(files), dexDir, suppressed);
        Field elementsField = findField(pathList, "dexElements");
        Object[] original = (Object[]) elementsField.get(pathList);
        // The new array takes the existing component type so the field accepts it. For example, 3
        // original and 2 extra elements give length 5, with the extra ones at indexes 3 and 4.
        Object[] combined = (Object[]) Array.newInstance(original.getClass().getComponentType(), original.length + extra.length);
        System.arraycopy(original, 0, combined, 0, original.length);
        System.arraycopy(extra, 0, combined, original.length, extra.length);
        // The swap happens before any suppressed error is thrown, so the elements that were built
        // stay installed even when the method then throws.
        elementsField.set(pathList, combined);
        if (!suppressed.isEmpty()) {
            List<IOException> errors = suppressed;
            // Only the first collected IOException is rethrown; any others are dropped.
            throw errors.get(0);
        }
    }
}
