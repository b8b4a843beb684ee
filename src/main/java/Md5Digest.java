/**
 * Computes an MD5 digest of a string and returns it as 32 lowercase hex characters. hash pads the
 * input into 16-word blocks with toWords, then runs each block through four rounds of sixteen
 * steps. Those steps use ff, gg, hh and ii, which differ only in how they mix their bits and all
 * hand the result to step. Both step and the feed-forward at the end of each block use add for
 * 32-bit addition, and step rotates through rotateLeft.
 */
public final class Md5Digest
{

   /**
    * Indexed by a 4-bit value in toHex.
    */
   String hexDigits = "0123456789abcdef";

   // 32-bit addition built from the low 31 bits and the two sign bits
   private static int add(int n,int n2)
   {
      // Gives the same result as wrapping n + n2. The sum of the low 31 bits may carry into bit
      // 31, and xoring in both sign bits adds them at that position with any carry out dropped.
      // Example: -1 and 1 give 2147483647 + 1 = -2147483648, and xoring with -2147483648 gives 0.
      return (n & 2147483647) + (n2 & 2147483647) ^ n & -2147483648 ^ n2 & -2147483648;
   }

   /**
    * Computes b + rotateLeft(a + f + x + t, s), where f is the caller's mixed value, a and b are
    * registers, x is a message word and t is the constant.
    */
   private int step(int n,int n2,int n3,int n4,int n5,int n6)
   {
      int n7 = add(n2,n);
      int n8 = add(n4,n6);
      return add(rotateLeft(add(n7,n8),n5),n3);
   }

   private int ff(int n,int n2,int n3,int n4,int n5,int n6,int n7)
   {
      // Takes the bits of c where b has a 1 and the bits of d where b has a 0.
      int n8 = n2 & n3 | ~n2 & n4;
      return this.step(n8,n,n2,n5,n6,n7);
   }

   private String toHex(int n)
   {
      String string = "";
      for (int i = 0; i <= 3; ++i)
      {
         // Writes the four bytes low byte first, with the high nibble before the low nibble in
         // each byte; 305419896 (hex 12345678) comes out as 78563412.
         string = new StringBuffer(String.valueOf(string)).append(this.hexDigits.charAt(n >> i * 8 + 4 & 15)).append(this.hexDigits.charAt(n >> i * 8 & 15)).toString();
      }
      return string;
   }

   private static int[] toWords(String string)
   {
      int n = string.length();
      // The block count covers the characters, one padding byte and the 8-byte length: 3
      // characters give ((3 + 8) >> 6) + 1 = 1 block, and 56 characters give 2.
      int n2 = (n + 8 >> 6) + 1;
      int[] nArray = new int[n2 * 16];
      int i = 0;
      while (i < n2 * 16)
      {
         nArray[i] = 0;
         ++i;
      }
      for (i = 0; i < n; ++i)
      {
         // Character i fills byte i % 4 of word i / 4, low byte first, so "abc" puts 'c' in bits
         // 16 to 23 of word 0.
         nArray[i >> 2] = nArray[i >> 2] | string.charAt(i) << i % 4 * 8;
      }
      // After the loop, i equals the length, so the 128 marker lands in the byte right after the
      // last character.
      nArray[i >> 2] = nArray[i >> 2] | 128 << i % 4 * 8;
      // The bit count goes in the second-to-last word of the final block, and the last word stays
      // 0.
      nArray[n2 * 16 - 2] = n * 8;
      return nArray;
   }

   private static int rotateLeft(int n,int n2)
   {
      // Callers pass only shift amounts from 4 to 23.
      return n << n2 | n >>> 32 - n2;
   }

   private int gg(int n,int n2,int n3,int n4,int n5,int n6,int n7)
   {
      // Takes the bits of b where d has a 1 and the bits of c where d has a 0.
      return this.step(n2 & n4 | n3 & ~n4,n,n2,n5,n6,n7);
   }

   private int hh(int n,int n2,int n3,int n4,int n5,int n6,int n7)
   {
      return this.step(n2 ^ n3 ^ n4,n,n2,n5,n6,n7);
   }

   private int ii(int n,int n2,int n3,int n4,int n5,int n6,int n7)
   {
      return this.step(n3 ^ (n2 | ~n4),n,n2,n5,n6,n7);
   }

   public final String hash(String string)
   {
      // Rotation amounts, four per round: round one uses s to s4, round two s5 to s8, round three
      // s9 to s12 and round four s13 to s16.
      short s = 7;
      short s2 = 12;
      short s3 = 17;
      short s4 = 22;
      short s5 = 5;
      short s6 = 9;
      short s7 = 14;
      short s8 = 20;
      short s9 = 4;
      short s10 = 11;
      short s11 = 16;
      short s12 = 23;
      short s13 = 6;
      short s14 = 10;
      short s15 = 15;
      short s16 = 21;
      int[] nArray = Md5Digest.toWords(string);
      // The standard MD5 starting values for the four registers a, b, c and d.
      int n = 1732584193;
      int n2 = -271733879;
      int n3 = -1732584194;
      int n4 = 271733878;
      for (int i = 0; i < nArray.length; i += 16)
      {
         // Saved so that each register's value from before the block can be added back at the end
         // of the pass.
         int n5 = n;
         int n6 = n2;
         int n7 = n3;
         int n8 = n4;
         // Each step updates one register, and the roles rotate through a, d, c, b. Round one
         // reads words 0 to 15 in order.
         n = this.ff(n,n2,n3,n4,nArray[i + 0],s,-680876936);
         n4 = this.ff(n4,n,n2,n3,nArray[i + 1],s2,-389564586);
         n3 = this.ff(n3,n4,n,n2,nArray[i + 2],s3,606105819);
         n2 = this.ff(n2,n3,n4,n,nArray[i + 3],s4,-1044525330);
         n = this.ff(n,n2,n3,n4,nArray[i + 4],s,-176418897);
         n4 = this.ff(n4,n,n2,n3,nArray[i + 5],s2,1200080426);
         n3 = this.ff(n3,n4,n,n2,nArray[i + 6],s3,-1473231341);
         n2 = this.ff(n2,n3,n4,n,nArray[i + 7],s4,-45705983);
         n = this.ff(n,n2,n3,n4,nArray[i + 8],s,1770035416);
         n4 = this.ff(n4,n,n2,n3,nArray[i + 9],s2,-1958414417);
         n3 = this.ff(n3,n4,n,n2,nArray[i + 10],s3,-42063);
         n2 = this.ff(n2,n3,n4,n,nArray[i + 11],s4,-1990404162);
         n = this.ff(n,n2,n3,n4,nArray[i + 12],s,1804603682);
         n4 = this.ff(n4,n,n2,n3,nArray[i + 13],s2,-40341101);
         n3 = this.ff(n3,n4,n,n2,nArray[i + 14],s3,-1502002290);
         n2 = this.ff(n2,n3,n4,n,nArray[i + 15],s4,1236535329);
         // Round two starts at word 1 and steps by 5 modulo 16: 1, 6, 11, 0, and so on.
         n = this.gg(n,n2,n3,n4,nArray[i + 1],s5,-165796510);
         n4 = this.gg(n4,n,n2,n3,nArray[i + 6],s6,-1069501632);
         n3 = this.gg(n3,n4,n,n2,nArray[i + 11],s7,643717713);
         n2 = this.gg(n2,n3,n4,n,nArray[i + 0],s8,-373897302);
         n = this.gg(n,n2,n3,n4,nArray[i + 5],s5,-701558691);
         n4 = this.gg(n4,n,n2,n3,nArray[i + 10],s6,38016083);
         n3 = this.gg(n3,n4,n,n2,nArray[i + 15],s7,-660478335);
         n2 = this.gg(n2,n3,n4,n,nArray[i + 4],s8,-405537848);
         n = this.gg(n,n2,n3,n4,nArray[i + 9],s5,568446438);
         n4 = this.gg(n4,n,n2,n3,nArray[i + 14],s6,-1019803690);
         n3 = this.gg(n3,n4,n,n2,nArray[i + 3],s7,-187363961);
         n2 = this.gg(n2,n3,n4,n,nArray[i + 8],s8,1163531501);
         n = this.gg(n,n2,n3,n4,nArray[i + 13],s5,-1444681467);
         n4 = this.gg(n4,n,n2,n3,nArray[i + 2],s6,-51403784);
         n3 = this.gg(n3,n4,n,n2,nArray[i + 7],s7,1735328473);
         n2 = this.gg(n2,n3,n4,n,nArray[i + 12],s8,-1926607734);
         // Round three starts at word 5 and steps by 3 modulo 16: 5, 8, 11, 14, 1, and so on.
         n = this.hh(n,n2,n3,n4,nArray[i + 5],s9,-378558);
         n4 = this.hh(n4,n,n2,n3,nArray[i + 8],s10,-2022574463);
         n3 = this.hh(n3,n4,n,n2,nArray[i + 11],s11,1839030562);
         n2 = this.hh(n2,n3,n4,n,nArray[i + 14],s12,-35309556);
         n = this.hh(n,n2,n3,n4,nArray[i + 1],s9,-1530992060);
         n4 = this.hh(n4,n,n2,n3,nArray[i + 4],s10,1272893353);
         n3 = this.hh(n3,n4,n,n2,nArray[i + 7],s11,-155497632);
         n2 = this.hh(n2,n3,n4,n,nArray[i + 10],s12,-1094730640);
         n = this.hh(n,n2,n3,n4,nArray[i + 13],s9,681279174);
         n4 = this.hh(n4,n,n2,n3,nArray[i + 0],s10,-358537222);
         n3 = this.hh(n3,n4,n,n2,nArray[i + 3],s11,-722521979);
         n2 = this.hh(n2,n3,n4,n,nArray[i + 6],s12,76029189);
         n = this.hh(n,n2,n3,n4,nArray[i + 9],s9,-640364487);
         n4 = this.hh(n4,n,n2,n3,nArray[i + 12],s10,-421815835);
         n3 = this.hh(n3,n4,n,n2,nArray[i + 15],s11,530742520);
         n2 = this.hh(n2,n3,n4,n,nArray[i + 2],s12,-995338651);
         // Round four starts at word 0 and steps by 7 modulo 16: 0, 7, 14, 5, and so on.
         n = this.ii(n,n2,n3,n4,nArray[i + 0],s13,-198630844);
         n4 = this.ii(n4,n,n2,n3,nArray[i + 7],s14,1126891415);
         n3 = this.ii(n3,n4,n,n2,nArray[i + 14],s15,-1416354905);
         n2 = this.ii(n2,n3,n4,n,nArray[i + 5],s16,-57434055);
         n = this.ii(n,n2,n3,n4,nArray[i + 12],s13,1700485571);
         n4 = this.ii(n4,n,n2,n3,nArray[i + 3],s14,-1894986606);
         n3 = this.ii(n3,n4,n,n2,nArray[i + 10],s15,-1051523);
         n2 = this.ii(n2,n3,n4,n,nArray[i + 1],s16,-2054922799);
         n = this.ii(n,n2,n3,n4,nArray[i + 8],s13,1873313359);
         n4 = this.ii(n4,n,n2,n3,nArray[i + 15],s14,-30611744);
         n3 = this.ii(n3,n4,n,n2,nArray[i + 6],s15,-1560198380);
         n2 = this.ii(n2,n3,n4,n,nArray[i + 13],s16,1309151649);
         n = this.ii(n,n2,n3,n4,nArray[i + 4],s13,-145523070);
         n4 = this.ii(n4,n,n2,n3,nArray[i + 11],s14,-1120210379);
         n3 = this.ii(n3,n4,n,n2,nArray[i + 2],s15,718787259);
         n2 = this.ii(n2,n3,n4,n,nArray[i + 9],s16,-343485551);
         // Feed-forward: each register adds back its value from before the block.
         n = Md5Digest.add(n,n5);
         n2 = Md5Digest.add(n2,n6);
         n3 = Md5Digest.add(n3,n7);
         n4 = Md5Digest.add(n4,n8);
      }
      // The registers are printed in the order a, b, c, d, each as 8 hex characters with the low
      // byte first.
      return new StringBuffer(String.valueOf(this.toHex(n))).append(this.toHex(n2)).append(this.toHex(n3)).append(this.toHex(n4)).toString();
   }
}
