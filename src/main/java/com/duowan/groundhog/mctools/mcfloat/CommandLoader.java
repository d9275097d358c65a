/*
 * Reads the command catalogue from an XML resource into a static, insertion-ordered map from
 * category name to command list, then copies the key order into categoryNames. A 自定义 category with
 * an empty list is inserted before any XML is read, so it always heads categoryNames. Once the map
 * is filled, later calls return at once.
 */
package com.duowan.groundhog.mctools.mcfloat;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.duowan.groundhog.mctools.R;
import com.selbezo.model.entity.command.CommandEntity;
import com.selbezo.pesdk.util.McInstallInfoUtil;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandLoader {

    // 加载MC命令以及分类
    public static Map<String, List<CommandEntity>> categories = new LinkedHashMap<String, List<CommandEntity>>();
    public static String[] categoryNames ;

    public static void loadCommands(Context context) {
        if (!categories.isEmpty()){
            return;
        }
        categories.put("自定义",new ArrayList<CommandEntity>());

        XmlResourceParser xmlResourceParser = null;
        try {
            // No parser is created unless this version check passes. In that case no XML is read
            // and categoryNames holds only 自定义.
            if(McInstallInfoUtil.isNewerThan1104()){
                xmlResourceParser = context.getResources().getXml(R.xml.command_110);
            }

            if (xmlResourceParser != null) {
                List<CommandEntity> commands = null;
                while (xmlResourceParser.next() != XmlPullParser.END_DOCUMENT) {
                    String tag = xmlResourceParser.getName();
                    // An items start tag opens a new category, and every following item tag is
                    // added to it until the next items tag. A repeated category name replaces the
                    // earlier list but keeps the first position in the map.
                    if (xmlResourceParser.getEventType() == XmlPullParser.START_TAG && tag != null && tag.equals("items")) {
                        String category = xmlResourceParser.getAttributeValue(null, "name");
                        commands = new ArrayList<>();
                        categories.put(category,commands);
                    } else if (xmlResourceParser.getEventType() == XmlPullParser.START_TAG && tag != null && tag.equals("item")) {
                        String commend = xmlResourceParser.getAttributeValue(null, "name");
                        String desc = xmlResourceParser.getAttributeValue(null, "desc");
                        String example = xmlResourceParser.getAttributeValue(null, "commend");
                        String params = xmlResourceParser.getAttributeValue(null, "type");
                        String version = xmlResourceParser.getAttributeValue(null, "defalutValue");
                        // The arguments are the attributes name, commend, desc and type, then an
                        // empty string, then defalutValue.
                        CommandEntity commandEntity = new CommandEntity(commend, example, desc, params, "",version);
                        commands.add(commandEntity);
                    }
                }
            }
            categoryNames = categories.keySet().toArray(new String[categories.size()]);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (xmlResourceParser!=null)
            xmlResourceParser.close();
        }
    }

}
