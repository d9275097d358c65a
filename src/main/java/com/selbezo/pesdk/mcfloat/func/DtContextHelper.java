package com.selbezo.pesdk.mcfloat.func;

public class DtContextHelper {
}
