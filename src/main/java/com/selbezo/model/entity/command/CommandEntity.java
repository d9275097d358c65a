/*
 * Records a command that was run, mapped to an ORMLite table as history.
 */
package com.selbezo.model.entity.command;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 用于保存执行过的指令
 */
@SuppressWarnings("serial")
public class CommandEntity implements Serializable {

    /**
     * ORMLite assigns this key on insert, so new entities, including those built by the
     * six-argument constructor, leave it null.
     */
    @DatabaseField(generatedId = true)
    public Integer id;// 主键

    @DatabaseField
    public String name; //指令名称

    @DatabaseField
    public String command;  // 指令

    public String desc;

    public String type;

    @DatabaseField
    public String time; //执行时间

    public String defaultVlaue;

    public CommandEntity() {
    }

    public CommandEntity(String name, String command, String desc, String type, String time, String defaultVlaue) {
        this.name = name;
        this.command = command;
        this.desc = desc;
        this.type = type;
        this.time = time;
        this.defaultVlaue = defaultVlaue;
    }
}
