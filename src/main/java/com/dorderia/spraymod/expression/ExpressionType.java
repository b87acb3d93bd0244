/*
 * The two expression kinds an entry can have: spray or flex.
 */
package com.dorderia.spraymod.expression;

public enum ExpressionType {
    SPRAY,
    FLEX
}
