package com.zaltavik.statistics;

public final class R
{
}
