/*
 * Declares an empty marker interface; implementing it adds no methods or state.
 */
package com.lannolor.deathrace;

public interface Renderable
{
}
