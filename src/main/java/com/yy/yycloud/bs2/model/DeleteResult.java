package com.yy.yycloud.bs2.model;

/**
 * Reply of a delete; the service answers with the status only.
 */
public class DeleteResult {
}
