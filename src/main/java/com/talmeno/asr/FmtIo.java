package com.talmeno.asr;

abstract class FmtIo extends Confg
{
}
