// Stand-in for the maker's backend2 library (cellphoneServiceModule): the app calls no cellphone service, so it is empty.
package com.privovio.backend2.cellphone.di

import org.koin.dsl.module

val cellphoneServiceModule = module { }
