/*
 * Holds one private static byte array per SDK release, named by version number with underscores in
 * place of dots. The fields are ordered newest first, from 2.6.6 down to 2.0.0. Every array is
 * declared with an empty initializer, so each has length zero, and the class has no methods to
 * read them.
 */
package com.yy.udbauth;

/**
 * 发布说明
 */
public class ReleaseNote {

    /**
     * Being private with no accessor, these fields can be reached only from inside this class.
     */
    private static byte[] Ver2_6_6 =
            new byte[] {

            };
    
    private static byte[] Ver2_6_2 =
            new byte[] {

            };

    private static byte[] Ver2_6_1 =
            new byte[] {

            };

    private static byte[] Ver2_5_1 =
            new byte[] {

            };

    private static byte[] Ver2_5_0 =
            new byte[] {

            };

    private static byte[] Ver2_4_8 =
            new byte[] {

            };

    private static byte[] Ver2_4_7 =
            new byte[] {

            };

    private static byte[] Ver2_4_6 =
            new byte[] {

            };

    private static byte[] Ver2_4_5 =
            new byte[] {

            };

    private static byte[] Ver2_4_0 =
            new byte[] {

            };

    private static byte[] Ver2_1_2 =
            new byte[] {

            };

    private static byte[] Ver2_1_1 =
            new byte[] {

            };

    private static byte[] Ver2_1_0 =
            new byte[] {

            };

    private static byte[] Ver2_0_5 =
            new byte[] {

            };

    private static byte[] Ver2_0_4 =
            new byte[] {

            };

    private static byte[] Ver2_0_3 =
            new byte[] {

            };

    private static byte[] Ver2_0_2 =
            new byte[] {

            };

    private static byte[] Ver2_0_1 =
            new byte[] {

            };

    private static byte[] Ver2_0_0 =
            new byte[] {

            };

}
