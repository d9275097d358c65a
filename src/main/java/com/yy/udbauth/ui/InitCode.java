/*
 * Zero means success; one means the protocol layer failed to initialize.
 */
package com.yy.udbauth.ui;

/**
 * 协议层 init 的返回码
 */
public interface InitCode {
	int SUCCESS = 0;
	int PROTO_INIT_ERROR = 1;
}
