package com.selbezo.pesdk.archive.material;

public class Material {
}
