/*
 * Empty base type that the selection menu entries extend.
 */
package com.selmelia.wpchat.nbrrt.android.entity.basemenu;

public class BaseMenuDto {
}
