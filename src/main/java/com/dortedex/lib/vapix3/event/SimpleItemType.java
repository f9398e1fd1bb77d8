package com.dortedex.lib.vapix3.event;

/**
 * Value type of a simple item: xsd:int, xsd:boolean, or xsd:string (also used for other types).
 */
public enum SimpleItemType {
    INTEGER,
    BOOLEAN,
    STRING
}
