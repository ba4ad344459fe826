package com.talmeno.asr;

class Confg
{
}
