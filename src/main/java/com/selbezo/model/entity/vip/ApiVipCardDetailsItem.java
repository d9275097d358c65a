/*
 * Inherits every member of ApiVipCardListItem and declares none of its own.
 */
package com.selbezo.model.entity.vip;

public class ApiVipCardDetailsItem extends ApiVipCardListItem {
}
