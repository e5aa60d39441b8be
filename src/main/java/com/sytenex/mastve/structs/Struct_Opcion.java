package com.sytenex.mastve.structs;

/**
 * Element of a user's profile lists (Struct_UserInfo).
 */
public class Struct_Opcion {

}
