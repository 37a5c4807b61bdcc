/*
 * Lists four tab kinds, in order: all, money, health, people.
 */
package com.example.android_cmdailynews.dailynewspage

enum class TabType {
    ALL, MONEY, HEALTH, PEOPLE
}
