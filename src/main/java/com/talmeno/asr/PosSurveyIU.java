/*
 * Plain holder pairing a numeric id with question and options text.
 */
package com.talmeno.asr;

class PosSurveyIU
{
  int    id = 0;
  String question = "";
  String options = "";

}
