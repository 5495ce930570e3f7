/*
 * Declares an empty public subclass of f_2 that adds no members.
 */
package kotlin.text;

public class g_2 extends f_2 {
}
