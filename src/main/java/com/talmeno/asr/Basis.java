package com.talmeno.asr;

abstract class Basis extends Param
{
}
