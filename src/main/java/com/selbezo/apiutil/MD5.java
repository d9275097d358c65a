package com.selbezo.apiutil;

public class MD5 {
}
