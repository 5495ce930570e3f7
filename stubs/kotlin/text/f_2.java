/*
 * Stand-in for the Kotlin runtime's renamed class kotlin.text.f_2, base of g_2 and h_2.
 * Nothing calls a member of it.
 */
package kotlin.text;

public class f_2 {
}
