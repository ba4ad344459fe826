package com.talmeno.asr;

abstract class Table extends Struc
{
}
