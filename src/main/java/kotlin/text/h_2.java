/*
 * Declares an empty public subclass of g_2, adding no fields or methods.
 */
package kotlin.text;

public class h_2 extends g_2 {
}
