package com.selbezo.model;

public final class ZZ {
}
