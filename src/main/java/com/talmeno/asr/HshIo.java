/*
 * Finds records in a hashed file of fixed-length records, opened from the "inq" folder. When tag
 * is 0 or more, find asks net.readHsh. Otherwise it hashes the key to a group of eight records and
 * probes forward. delete fills a record with '-', which find passes over; a blank record ends the
 * probe.
 */
package com.talmeno.asr;

import java.io.IOException;

class HshIo extends DatIo
 {
  HshIo(String file, int keyLen, int recLen)
   {
    super(file, keyLen, recLen);

    if (open("inq", "S_HSH"+file+".DAT", 1) < 0)
      return ;
   }

  int find(String key, int tag)
   {
    int i, j, n;
    int top = 0, del = 0;
    String s;

    if (tag > -1)
      return (net.readHsh('R', key, this));

    if ((n = getSize()) < (16/2))
      return (-1);

    // rotate the edited key left by the count in its second character
    for (i = (fixSize + 5) & ~7, j = (key.charAt(1) & 0xf),
         s = editTxt(key.substring(2), i); j-- > 0; )
      s = s.substring(1) + s.charAt(0);

    char[] temp = new char[8];

    for (; i-- > 0; )
     {
      j = s.charAt(i) & 0xf;

      if (j > 9)
        j -= 6;

      temp[i & 7] = (char)(j+'0');

      if ((i & 7) > 0)
        continue;

      top += Integer.parseInt(new String(temp));
     }

    // There are n >> 3 groups of eight records: with 800 records and a sum of 12345, 12345 % 100 =
    // 45, so the start is 360 and the first read is record 361.
    top %= n >> (16 - 13);
    top <<= (16 - 13);

    for (recno = top; read(++recno) > 0; )
     {
      if ((j = pb.charAt(fixSize-1)) < '0')
       {
        if (del == 0)
          del = recno;

        if (j == ' ')
          break;
       }
      else if (pb.startsWith(key))
        return (pb.length());

      // Wraps to record 1 after record n and stops after one full circle.
      if (recno == n)
        recno = 0;

      if (recno == top)
       break;
     }

    // On a miss it returns 0 with recno on the first free or '-' slot seen.
    if ((recno = del) > 0)
      return (0);

    error(new IOException("no space"), false);

    return (-1);
   }

  void delete(int recno)
   {
    for (index = 0; index < dataLen(); )
        push('-');

    rewrite(recno, 0);
   }

 }
