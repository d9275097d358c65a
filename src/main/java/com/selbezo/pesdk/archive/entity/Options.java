package com.selbezo.pesdk.archive.entity;

public class Options {
}
